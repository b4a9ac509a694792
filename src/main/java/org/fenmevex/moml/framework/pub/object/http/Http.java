package org.fenmevex.moml.framework.pub.object.http;

import java.net.URLConnection;
import java.util.HashMap;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.HttpCompleteTask;
import org.fenmevex.moml.core.framework.HttpGetTask;
import org.fenmevex.moml.core.framework.HttpPostTask;
import org.fenmevex.moml.core.framework.RequestState;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.ScriptObject;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * Script object "http": numbered requests run by HttpGetTask/HttpPostTask through HttpTransfer;
 * HttpCompleteTask loads each result into the fields below while the callback runs.
 * Script API (inferred from the tasks; the original names are not known): a request is prepared by
 * its number (setHeader, setContentType, setContent, addFile), then sent with
 * get/post(number, url, "k=v&...", callback). The callback gets (value, id, result, code, error),
 * onComplete the same fields by name, and both can read them as properties (http.responseValue...).
 * A request's settings are used for one sending.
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

	public static ObjectApiInfo objApiInfo;

	/**
	 * Settings by request number. Every access locks on the map itself.
	 */
	private final HashMap<Integer, HttpRequest> requests = new HashMap<Integer, HttpRequest>();
	private final HttpTransfer httpClient;

	/**
	 * One result set for the whole object: each completed request overwrites these, so they
	 * describe only the latest one. Before any response, the code is -1 and the result false.
	 */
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

	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("http", "1.1.8", "1.1.8", "", Http.class.getSuperclass());
			objApiInfo.registerMethod("get", null, true, 4, "1.1.8", "1.1.8", "");
			objApiInfo.registerMethod("post", null, true, 4, "1.1.8", "1.1.8", "");
			objApiInfo.registerMethod("setHeader", null, 3, "1.1.8", "1.1.8", "");
			objApiInfo.registerMethod("setContentType", null, 2, "1.1.8", "1.1.8", "");
			objApiInfo.registerMethod("setContent", null, 2, "1.1.8", "1.1.8", "");
			objApiInfo.registerMethod("addFile", null, true, 3, "1.1.8", "1.1.8", "");
			for (String field : FIELD_NAMES) {
				objApiInfo.registerProperty(field, null, "1.1.8", "1.1.8", "");
			}
		}
		return objApiInfo;
	}

	public void get(CallContext context, int requestNo, String url, String params, String callback) {
		// prepareRequest runs before send() removes the number, so it still sees the settings made
		// with setHeader and the like.
		send(requestNo, new HttpGetTask(this, new ScriptObject(context, callback)).prepareRequest(requestNo, url, params));
	}

	public void post(CallContext context, int requestNo, String url, String params, String callback) {
		send(requestNo, new HttpPostTask(this, new ScriptObject(context, callback)).prepareRequest(requestNo, url, params));
	}

	/**
	 * The task holds the prepared request; the number is free for the next request's settings.
	 */
	private void send(int requestNo, Runnable task) {
		synchronized (requests) {
			requests.remove(requestNo);
		}
		// A new thread per request, so several can be in flight and finish in any order; reqId
		// tells them apart.
		new Thread(task).start();
	}

	public void setHeader(int requestNo, String name, String value) {
		// Headers accumulate: the same name set twice adds a second entry rather than replacing
		// the first.
		getRequest(this, requestNo).getHederFields().add(new String[] { name, value });
	}

	public void setContentType(int requestNo, String contentType) {
		// Replaces any earlier content type for this number.
		getRequest(this, requestNo).setContentType(contentType);
	}

	public void setContent(int requestNo, String content) {
		getRequest(this, requestNo).setContent(content);
	}

	/**
	 * Attaches a storage: file (relative to the caller's document) as the form part key; a POST
	 * with files is sent as multipart/form-data.
	 */
	public void addFile(CallContext context, int requestNo, String key, String url) {
		String path = getMomlContext().getResFileManager().convertStoragePathToAbolutePath(MOMLMisc.resolveUrl(context.getRelativePath(), url));
		String fileName = new java.io.File(path).getName();
		// Guessed from the file name alone, e.g. "photo.png" gives "image/png". Unknown extensions
		// fall back to application/octet-stream.
		String contentType = URLConnection.guessContentTypeFromName(fileName);
		// Only the path is kept; the file is opened later, through getFileContentsStream.
		getRequest(this, requestNo).getPostFileInfos().add(new HttpPostFileInfo(key, fileName, contentType != null ? contentType : "application/octet-stream", path));
	}

	public int getReqId() {
		return reqId;
	}

	public boolean getReqResult() {
		return reqResult;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponseValue() {
		return responseValue;
	}

	public String getErrMsg() {
		return errMsg;
	}

	/**
	 * Returns the request with this number, creating it on first use.
	 */
	public static HttpRequest getRequest(Http http, int requestNo) {
		// Locked like send(), so creating and removing a number never interleave.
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

	/**
	 * The shared static array itself, not a copy.
	 */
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
