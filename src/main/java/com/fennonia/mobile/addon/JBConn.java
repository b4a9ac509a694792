/*
 * Sends one form-encoded POST and parses the body of an HTTP 200 reply as a JSON object. A non-200
 * status returns null without logging. An exception, including a null params map or a body that is
 * not a JSON object, is logged with the URL and also returns null.
 */
package com.fennonia.mobile.addon;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds only static members and keeps no state between calls.
 */
public class JBConn {

	/**
	 * Posts the params as UTF-8 form fields (a null value goes as an empty field) and answers the
	 * response parsed as a JSON object, or null on any failure. Blocking: call it off the main thread.
	 */
	public static JSONObject httpRequest(String urlString, Map<String, String> params) {
		// Declared outside the try so the finally block can disconnect it whichever way the
		// request ends.
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// The separator goes before each pair except the first, so the body reads a=1&b=2
				// with no trailing ampersand.
				if (body.length() > 0) {
					body.append('&');
				}
				// Keys and values are URL-encoded as UTF-8; a null value leaves just "key=".
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
				if (entry.getValue() != null) {
					body.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
			// The body is turned into bytes up front so its exact length is known for fixed-length
			// streaming.
			byte[] data = body.toString().getBytes("UTF-8");

			conn = (HttpURLConnection) new URL(urlString).openConnection();
			// Both timeouts are in milliseconds: six seconds to connect and six seconds to wait
			// for data.
			conn.setReadTimeout(6000);
			conn.setConnectTimeout(6000);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The declared length has to match the bytes written below, or the connection reports
			// an error.
			conn.setFixedLengthStreamingMode(data.length);

			OutputStream os = conn.getOutputStream();
			os.write(data);
			os.close();

			// Any other status falls through to the null return without reading the error body.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				// read returns -1 at end of stream; the buffer is appended in chunks of up to 4096
				// bytes.
				while ((n = in.read(buffer)) > 0) {
					bytes.write(buffer, 0, n);
				}
				in.close();
				// The body is decoded as UTF-8 in one piece, so multibyte characters cannot be
				// split across buffer boundaries.
				return new JSONObject(new String(bytes.toByteArray(), "UTF-8"));
			}
		} catch (Exception e) {
			Log.e("JBConn", "http request error " + e + "(" + urlString + ")");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}
}
