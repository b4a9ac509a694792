package org.fenmevex.moml.core.framework;

/**
 * State of an HTTP request, passed to the completion callback.
 */
public final class RequestState {

	/* request id */
	private int id;

	private String result;

	/* ResultStatus ordinal */
	private int status;

	private String errMsg;

	/* HTTP response code */
	private int httpCode;

	/**
	 * Starts as a failed request with code -1 and empty strings, so a request that never completes
	 * reports failure with no HTTP code.
	 */
	public RequestState(int id) {
		this.id = id;
		this.status = ResultStatus.FAIL.ordinal();
		this.httpCode = -1;
		this.result = "";
		this.errMsg = "";
	}

	/* HTTP response code */
	public final int getHttpCode() {
		return this.httpCode;
	}

	/* HTTP response code */
	public final void setHttpCode(int code) {
		this.httpCode = code;
	}

	public final void setResult(String result) {
		this.result = result;
	}

	/**
	 * Status is kept as a ResultStatus ordinal; HttpCompleteTask reads 0 as failure, so FAIL must
	 * stay the first constant.
	 */
	public final void setSuccess(boolean ret) {
		this.status = ret ? ResultStatus.SUCCESS.ordinal() : ResultStatus.FAIL.ordinal();
	}

	public final String getResult() {
		return this.result;
	}

	public final void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public final String getErrMsg() {
		return this.errMsg;
	}

	public final int getId() {
		return this.id;
	}

	public final int getStatus() {
		return this.status;
	}
}
