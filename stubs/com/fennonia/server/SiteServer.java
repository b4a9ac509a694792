// Stand-in for the community site's server, which the project cannot have: the app's chat, profile,
// report and auction screens post to /nchat/*.php on fixed host names (m.chatserver.example,
// m.sampleapp.example, m.app-server.example, m.auction-app.example, m.auction-chat.example,
// m.auction-server.example over http, m.auction-host.example over https). This one small server
// answers them all on this machine, acting as the HTTP proxy the JVM is pointed at: it reads
// absolute-form request URIs, and for the https host it takes the CONNECT tunnel and speaks TLS with
// a key made at run time by the JDK's keytool. Site holds the state and the endpoints; this file is
// the transport (form and multipart fields, JSON out, generated PNG images, uploaded photos).
package com.fennonia.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class SiteServer {

	/** The key store keytool writes (in the folder given to the constructor) and its password. */
	public static final String KEY_STORE = "site-server.p12";
	public static final String KEY_PASSWORD = "site-server";
	/** The one https host the app names; the key is made for it. */
	public static final String TLS_HOST = "m.auction-host.example";

	public final Site site = new Site();
	private final File keyDir;
	private ServerSocket serverSocket;
	private SSLContext sslContext;
	private volatile boolean running;

	public SiteServer(File keyDir) {
		this.keyDir = keyDir;
	}

	/** Listens on this machine's loopback address (port 0: any free port); answers the port. */
	public int start(int port) throws IOException {
		sslContext = sslContext();
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		running = true;
		Thread acceptor = new Thread(new Runnable() {
			public void run() {
				while (running) {
					try {
						final Socket socket = serverSocket.accept();
						Thread worker = new Thread(new Runnable() {
							public void run() {
								serve(socket, null);
							}
						}, "site-server-connection");
						worker.setDaemon(true);
						worker.start();
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		}, "site-server");
		acceptor.setDaemon(true);
		acceptor.start();
		return serverSocket.getLocalPort();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void stop() {
		running = false;
		try {
			serverSocket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/**
	 * Points this JVM's http and https connections at this server (as their proxy) and makes them
	 * trust its key: the same as starting the JVM with -Dhttp.proxyHost, -Dhttp.proxyPort,
	 * -Dhttps.proxyHost, -Dhttps.proxyPort and -Djavax.net.ssl.trustStore (see main).
	 */
	public void pointHostsHere() throws IOException {
		String host = InetAddress.getLoopbackAddress().getHostAddress();
		String port = Integer.toString(getPort());
		System.setProperty("http.proxyHost", host);
		System.setProperty("http.proxyPort", port);
		System.setProperty("https.proxyHost", host);
		System.setProperty("https.proxyPort", port);
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(keyStore());
			SSLContext trusting = SSLContext.getInstance("TLS");
			trusting.init(null, tmf.getTrustManagers(), null);
			HttpsURLConnection.setDefaultSSLSocketFactory(trusting.getSocketFactory());
		} catch (Exception e) {
			throw new IOException("cannot trust the server's key: " + e, e);
		}
	}

	/**
	 * Runs the server until the process ends: java com.fennonia.server.SiteServer [port [keyDir]].
	 * Prints the JVM settings that point the app's hosts at it.
	 */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		File dir = new File(args.length > 1 ? args[1] : "target");
		SiteServer server = new SiteServer(dir);
		server.start(port);
		String host = InetAddress.getLoopbackAddress().getHostAddress();
		System.out.println("site server on " + host + ":" + server.getPort() + "; point the app's JVM at it with:");
		System.out.println("-Dhttp.proxyHost=" + host + " -Dhttp.proxyPort=" + server.getPort()
				+ " -Dhttps.proxyHost=" + host + " -Dhttps.proxyPort=" + server.getPort()
				+ " -Djavax.net.ssl.trustStore=" + new File(dir, KEY_STORE).getPath()
				+ " -Djavax.net.ssl.trustStorePassword=" + KEY_PASSWORD);
		Thread.currentThread().join();
	}

	// ---- TLS: a key for the https host, made once by keytool

	private KeyStore keyStore() throws IOException {
		File file = new File(keyDir, KEY_STORE);
		if (!file.exists()) {
			keyDir.mkdirs();
			String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
			ProcessBuilder pb = new ProcessBuilder(keytool, "-genkeypair", "-alias", "site", "-keyalg", "RSA",
					"-keysize", "2048", "-validity", "3650", "-dname", "CN=" + TLS_HOST, "-ext", "SAN=dns:" + TLS_HOST,
					"-storetype", "PKCS12", "-keystore", file.getAbsolutePath(), "-storepass", KEY_PASSWORD,
					"-keypass", KEY_PASSWORD);
			pb.redirectErrorStream(true);
			Process p = pb.start();
			readAll(p.getInputStream());
			try {
				if (p.waitFor() != 0) {
					throw new IOException("keytool failed");
				}
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}
		try {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			FileInputStream in = new FileInputStream(file);
			try {
				ks.load(in, KEY_PASSWORD.toCharArray());
			} finally {
				in.close();
			}
			return ks;
		} catch (Exception e) {
			throw new IOException("cannot read " + file + ": " + e, e);
		}
	}

	private SSLContext sslContext() throws IOException {
		try {
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore(), KEY_PASSWORD.toCharArray());
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			return context;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("cannot make the TLS context: " + e, e);
		}
	}

	// ---- HTTP

	/** One request per connection (answers close it); tunnelHost is set inside a CONNECT tunnel. */
	private void serve(Socket socket, String tunnelHost) {
		try {
			InputStream in = socket.getInputStream();
			String requestLine = readLine(in);
			if (requestLine == null || requestLine.length() == 0) {
				socket.close();
				return;
			}
			String[] parts = requestLine.split(" ");
			String method = parts[0];
			String target = parts.length > 1 ? parts[1] : "/";
			Map<String, String> headers = new LinkedHashMap<String, String>();
			String line;
			while ((line = readLine(in)) != null && line.length() > 0) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
				}
			}
			if (method.equals("CONNECT")) {
				OutputStream out = socket.getOutputStream();
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
				out.flush();
				String host = target.split(":")[0];
				SSLSocket ssl = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, socket.getPort(), true);
				ssl.setUseClientMode(false);
				serve(ssl, host);
				return;
			}
			int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
			byte[] body = new byte[length];
			int read = 0;
			while (read < length) {
				int n = in.read(body, read, length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}

			// absolute form (through the proxy) or origin form (inside the tunnel)
			String scheme = tunnelHost != null ? "https" : "http";
			String host = tunnelHost != null ? tunnelHost : headers.get("host");
			String path = target;
			if (target.startsWith("http://") || target.startsWith("https://")) {
				int start = target.indexOf("://") + 3;
				int slash = target.indexOf('/', start);
				host = slash < 0 ? target.substring(start) : target.substring(start, slash);
				path = slash < 0 ? "/" : target.substring(slash);
			}
			if (host != null && host.indexOf(':') >= 0) {
				host = host.substring(0, host.indexOf(':'));
			}
			String query = "";
			if (path.indexOf('?') >= 0) {
				query = path.substring(path.indexOf('?') + 1);
				path = path.substring(0, path.indexOf('?'));
			}

			Map<String, String> fields = new LinkedHashMap<String, String>();
			Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
			parseForm(query, fields);
			String type = headers.containsKey("content-type") ? headers.get("content-type") : "";
			if (type.startsWith("multipart/form-data")) {
				String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
				parseMultipart(body, boundary, fields, files);
			} else if (length > 0) {
				parseForm(new String(body, "UTF-8"), fields);
			}

			answer(socket, scheme + "://" + host, path, fields, files);
		} catch (IOException e) {
			// the client went away
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}

	private void answer(Socket socket, String origin, String path, Map<String, String> fields, Map<String, byte[]> files)
			throws IOException {
		int status = 200;
		String type;
		byte[] body;
		if (path.startsWith("/nchat/") && path.endsWith(".php")) {
			String endpoint = path.substring("/nchat/".length(), path.length() - ".php".length());
			Map<String, Object> result = site.call(endpoint, fields, files, origin);
			type = "application/json; charset=utf-8";
			if (result == null) {
				status = 404;
				body = "{}".getBytes("UTF-8");
			} else {
				body = json(result).getBytes("UTF-8");
			}
		} else if (path.startsWith(Site.UPLOAD_PATH) && site.upload(path) != null) {
			type = "image/jpeg";
			body = site.upload(path);
		} else if (path.endsWith(".png")) {
			type = "image/png";
			body = png(64, 64, path.hashCode() & 0xFFFFFF);
		} else {
			status = 404;
			type = "text/plain";
			body = "not found".getBytes("UTF-8");
		}
		OutputStream out = socket.getOutputStream();
		String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
				+ "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes("ISO-8859-1"));
		out.write(body);
		out.flush();
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0) {
			if (c == '\n') {
				break;
			}
			if (c != '\r') {
				line.write(c);
			}
		}
		if (c < 0 && line.size() == 0) {
			return null;
		}
		return new String(line.toByteArray(), "UTF-8");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void parseForm(String form, Map<String, String> fields) throws IOException {
		for (String pair : form.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			fields.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** multipart/form-data: text parts go to fields (UTF-8), file parts to files (and their file names to fields). */
	private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files)
			throws IOException {
		byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			String partHeaders = new String(body, start, headerEnd - start, "UTF-8");
			int dataStart = headerEnd + 4;
			int dataEnd = next - 2; // CRLF before the delimiter
			byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
			System.arraycopy(body, dataStart, data, 0, data.length);
			String name = attribute(partHeaders, "name");
			if (name != null) {
				if (attribute(partHeaders, "filename") != null) {
					files.put(name, data);
					fields.put(name, attribute(partHeaders, "filename"));
				} else {
					fields.put(name, new String(data, "UTF-8"));
				}
			}
			pos = next;
		}
	}

	private static String attribute(String headers, String name) {
		String key = " " + name + "=\"";
		int at = headers.indexOf(key);
		if (at < 0) {
			key = ";" + name + "=\"";
			at = headers.indexOf(key);
		}
		if (at < 0) {
			return null;
		}
		int start = at + key.length();
		return headers.substring(start, headers.indexOf('"', start));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---- JSON and PNG out

	@SuppressWarnings("unchecked")
	static String json(Object value) {
		StringBuilder sb = new StringBuilder();
		if (value == null) {
			sb.append("null");
		} else if (value instanceof Map) {
			sb.append('{');
			for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
				if (sb.length() > 1) {
					sb.append(',');
				}
				sb.append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			sb.append('}');
		} else if (value instanceof List) {
			sb.append('[');
			for (Object item : (List<Object>) value) {
				if (sb.length() > 1) {
					sb.append(',');
				}
				sb.append(json(item));
			}
			sb.append(']');
		} else if (value instanceof Number || value instanceof Boolean) {
			sb.append(value);
		} else {
			String s = value.toString();
			sb.append('"');
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		}
		return sb.toString();
	}

	/** A w x h PNG of one colour. */
	static byte[] png(int w, int h, int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		while (!deflater.finished()) {
			idat.write(buffer, 0, deflater.deflate(buffer));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		byte[] ihdr = { 0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0 };
		chunk(out, "IHDR", ihdr);
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] typeBytes = type.getBytes("ISO-8859-1");
		int n = data.length;
		out.write(new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n });
		out.write(typeBytes);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c });
	}
}
