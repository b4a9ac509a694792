/*
 * Performs a GET for one numbered request of an Http object. prepareRequest fills that request's
 * URL and parameters and returns this. run then fetches the request with the Http's client and
 * config and hands the resulting state and the callback to handleResponse.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.ScriptObject;
import org.fenmevex.moml.framework.pub.object.http.Http;
import org.fenmevex.moml.framework.pub.object.http.HttpRequest;

public final class HttpGetTask implements Runnable {
	private final ScriptObject callback;
	private Http http;
	private HttpRequest request;

	public HttpGetTask(Http http, ScriptObject callback) {
		this.http = http;
		this.callback = callback;
	}

	/**
	 * Must be called before run; otherwise request is still null when run uses it.
	 */
	public final Runnable prepareRequest(int requestNo, String url, String params) {
		request = Http.getRequest(http, requestNo);
		request.setUrl(url);
		request.setParameters(params);
		return this;
	}

	@Override
	public final void run() {
		RequestState state = Http.getHttpClient(http).getInputStream(Http.REQMETHOD_TYPE.GET, request, Http.getRequestConfig(http));
		Http.handleResponse(http, state, callback);
	}
}
