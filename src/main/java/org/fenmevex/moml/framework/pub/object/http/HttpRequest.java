/*
 * Holds one numbered HTTP request: URL, content type, body, query or form parameters, header
 * fields and files to post. The id is fixed at construction and the rest is set through setters or
 * by adding to the lists the getters return.
 */
package org.fenmevex.moml.framework.pub.object.http;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * One numbered request of the Http object: url, parameters, headers, body and files to post.
 */
public class HttpRequest {
	private final int requestId;
	private String url;
	private String contentType;
	private String content;
	/**
	 * Pairs keep their input order and may repeat a key, so this is a list of entries and not a
	 * map.
	 */
	private ArrayList<Map.Entry<String, String>> parameters = new ArrayList<Map.Entry<String, String>>();
	private ArrayList<String[]> hederFields = new ArrayList<String[]>();
	private ArrayList<HttpPostFileInfo> postFileInfos = new ArrayList<HttpPostFileInfo>();

	public HttpRequest(int requestId) {
		this.requestId = requestId;
	}

	public int getRequestId() {
		return requestId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Parses "k=v&k2=v2" into pairs. A string without '=' is kept whole under the key "" and sent
	 * as it is.
	 */
	public void setParameters(String params) {
		parameters.clear();
		if (params == null || params.length() == 0) {
			return;
		}
		// Input with no '=' at all, such as "abc", becomes the single pair ("", "abc").
		if (params.indexOf('=') < 0) {
			parameters.add(new AbstractMap.SimpleEntry<String, String>("", params));
			return;
		}
		for (String pair : params.split("&")) {
			// The split is at the first '=' only, so "a=1&b&c=x=y" gives ("a","1"), ("b","") and
			// ("c","x=y").
			int eq = pair.indexOf('=');
			if (eq < 0) {
				parameters.add(new AbstractMap.SimpleEntry<String, String>(pair, ""));
			} else {
				parameters.add(new AbstractMap.SimpleEntry<String, String>(pair.substring(0, eq), pair.substring(eq + 1)));
			}
		}
	}

	/**
	 * This returns the live list, so changes a caller makes to it change the request.
	 */
	public ArrayList<Map.Entry<String, String>> getParameters() {
		return parameters;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/** Each entry is { name, value }. */
	public ArrayList<String[]> getHederFields() {
		return hederFields;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * This is also the live list, and callers add files to post through it.
	 */
	public Collection<HttpPostFileInfo> getPostFileInfos() {
		return postFileInfos;
	}

	public int getPostFileInfoSize() {
		return postFileInfos.size();
	}
}
