package org.fenmevex.moml.framework.pub.object.http;

import java.util.HashMap;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.HttpCompleteTask;
import org.fenmevex.moml.core.framework.RequestState;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.ScriptObject;

/**
 * Script object "http": numbered requests run by HttpGetTask/HttpPostTask through HttpTransfer;
 * HttpCompleteTask loads each result into the fields below while the callback runs.
 * The script API is written with issue 14.
 */
public class Http extends BaseObject {

	public enum REQMETHOD_TYPE { GET, POST }

	public enum CONTENT_TYPE { XML }

	/** Indexed by REQMETHOD_TYPE ordinal. */
	public static String[] REQ_METHOS_TYPE_STR = { "GET", "POST" };

	/** Indexed by CONTENT_TYPE ordinal; compared with the request's content type. */
	public static String[] CONTENT_TYPE_STR = { "xml" };

	/** Indexed by HttpResultField ordinal. */
	private static final String[] FIELD_NAMES = { "reqId", "reqResult", "responseCode", "responseValue", "errMsg" };

	private final HashMap<Integer, HttpRequest> requests = new HashMap<Integer, HttpRequest>();
	private final HttpTransfer httpClient;

	private String responseValue = "";
	private int responseCode = -1;
	private boolean reqResult = false;
	private String errMsg = "";
	private int reqId = 0;

	public Http(MOMLContext momlContext) {
		super(momlContext);
		httpClient = new HttpTransfer(momlContext);
	}

	@Override
	public String getDefaultName() {
		return "http";
	}

	/**
	 * Returns the request with this number, creating it on first use.
	 */
	public static HttpRequest getRequest(Http http, int requestNo) {
		synchronized (http.requests) {
			HttpRequest request = http.requests.get(requestNo);
			if (request == null) {
				request = new HttpRequest(requestNo);
				http.requests.put(requestNo, request);
			}
			return request;
		}
	}

	public static HttpTransfer getHttpClient(Http http) {
		return http.httpClient;
	}

	/**
	 * The application's network timeout; -1 when none is set.
	 */
	public static int getRequestConfig(Http http) {
		return http.getMomlContext().getApplicationInfo().getNetworkTimeout();
	}

	/**
	 * Called on the request's thread: the result is delivered on the UI thread.
	 */
	public static void handleResponse(Http http, RequestState state, ScriptObject script) {
		http.getMomlContext().mainUIHandler.post(new HttpCompleteTask(http, state, script));
	}

	public static String[] getFieldNames(Http http) {
		return FIELD_NAMES;
	}

	public static String getResponseValue(Http http) {
		return http.responseValue;
	}

	public static void setResponseValue(Http http, String value) {
		http.responseValue = value;
	}

	public static int getResponseCode(Http http) {
		return http.responseCode;
	}

	public static void setResponseCode(Http http, int code) {
		http.responseCode = code;
	}

	public static boolean getReqResult(Http http) {
		return http.reqResult;
	}

	public static void setReqResult(Http http, boolean result) {
		http.reqResult = result;
	}

	public static String getErrMsg(Http http) {
		return http.errMsg;
	}

	public static void setErrMsg(Http http, String msg) {
		http.errMsg = msg;
	}

	public static int getReqId(Http http) {
		return http.reqId;
	}

	public static void setReqId(Http http, int id) {
		http.reqId = id;
	}
}
