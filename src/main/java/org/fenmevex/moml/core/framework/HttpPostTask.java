/*
 * Sends one numbered request of an Http object as a POST or as a file upload. It passes the
 * resulting state and the callback to Http.handleResponse. prepareRequest sets the URL and
 * parameters and returns this for chaining.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.ScriptObject;
import org.fenmevex.moml.framework.pub.object.http.Http;
import org.fenmevex.moml.framework.pub.object.http.HttpRequest;

public final class HttpPostTask implements Runnable {
	private final ScriptObject callback;
	private Http http;
	private HttpRequest request;

	public HttpPostTask(Http http, ScriptObject callback) {
		this.http = http;
		this.callback = callback;
	}

	public final Runnable prepareRequest(int requestNo, String url, String params) {
		request = Http.getRequest(http, requestNo);
		request.setUrl(url);
		request.setParameters(params);
		return this;
	}

	@Override
	public final void run() {
		// If prepareRequest was never called, run does nothing: there is no response and no
		// callback.
		if (request == null) {
			return;
		}
		
		// Requests with no post file entries go as a plain POST. Any file entry switches to
		// uploadFile, which takes only the request and not the request config.
		if (request.getPostFileInfoSize() == 0) {
			RequestState state = Http.getHttpClient(http).getInputStream(Http.REQMETHOD_TYPE.POST, request, Http.getRequestConfig(http));
			Http.handleResponse(http, state, callback);
		} else {
			RequestState state = Http.getHttpClient(http).uploadFile(request);
			Http.handleResponse(http, state, callback);
		}
	}
}
