/*
 * Hands a finished HTTP request to script. It loads the request's results into the Http object,
 * runs the callback script with them as parameters, and dispatches an onComplete event with
 * name/value pairs. Afterwards it puts back whatever the Http object held before. The
 * save-and-restore lets each completion report its own values without leaving them in the Http
 * object afterwards.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.core.ScriptObject;
import org.fenmevex.moml.framework.pub.object.http.Http;

public final class HttpCompleteTask implements Runnable {

	private final ScriptObject scriptObject;
	private final RequestState state;
	private Http http;

	public HttpCompleteTask(Http http, RequestState state, ScriptObject scriptObject) {
		this.http = http;
		this.state = state;
		this.scriptObject = scriptObject;
	}

	@Override
	public final void run() {

		/* back up the current state */
		String oldReq = Http.getResponseValue(http);
		int oldCode = Http.getResponseCode(http);
		boolean oldResult = Http.getReqResult(http);
		String oldErrMsg = Http.getErrMsg(http);
		int oldId = Http.getReqId(http);

		Http.setReqId(http, state.getId());
		// Status holds a ResultStatus ordinal, so 0 (FAIL) maps to false and any other value maps
		// to true.
		Http.setReqResult(http, state.getStatus() == 0 ? false : true);
		Http.setResponseValue(http, state.getErrMsg());
		Http.setResponseCode(http, state.getHttpCode());
		Http.setErrMsg(http, state.getResult());


		// A code of 400 or above forces the result to false and empties the response value
		// whatever the status said; a SUCCESS status with code 404 still reports false.
		if (Http.getResponseCode(http) >= 400) {
			Http.setReqResult(http, false);
			Http.setResponseValue(http, "");
		}

		this.scriptObject.setParameters(new String[] { Http.getResponseValue(http), String.valueOf(Http.getReqId(http)),
				String.valueOf(Http.getReqResult(http)), String.valueOf(Http.getResponseCode(http)), Http.getErrMsg(http) });
		/* run the callback script */
		this.scriptObject.runScript();

		/* event arguments as name/value pairs */
		ArrayList<Object> info = new ArrayList<Object>();
		// Field names come from the Http object, indexed by HttpResultField ordinals, so the enum
		// order must match that array's order.
		info.add(Http.getFieldNames(http)[HttpResultField.REQ_ID.ordinal()]);
		info.add(Integer.toString(Http.getReqId(http)));
		info.add(Http.getFieldNames(http)[HttpResultField.REQ_RESULT.ordinal()]);
		info.add(Boolean.toString(Http.getReqResult(http)));
		info.add(Http.getFieldNames(http)[HttpResultField.RESPONSE_CODE.ordinal()]);
		info.add(Integer.toString(Http.getResponseCode(http)));
		info.add(Http.getFieldNames(http)[HttpResultField.RESPONSE_VALUE.ordinal()]);
		info.add(Http.getResponseValue(http));
		info.add(Http.getFieldNames(http)[HttpResultField.ERRMSG.ordinal()]);
		info.add(Http.getErrMsg(http));
		http.dispatchEvent("onComplete", info);

		/* restore the previous state */
		Http.setReqId(http, oldId);
		Http.setReqResult(http, oldResult);
		Http.setResponseValue(http, oldReq);
		Http.setResponseCode(http, oldCode);
		Http.setErrMsg(http, oldErrMsg);


	}

}
