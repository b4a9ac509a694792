/*
 * Holds one error's source, message and optional detail as plain strings. The static report builds
 * an error from a source and a message and passes it to the context's error manager. The detail
 * can be added later only through its setter.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

public final class MOMLErrorInfo {
	private String source = null;
	private String detail = null;
	private String message = null;

	public MOMLErrorInfo() {
	}

	public MOMLErrorInfo(String source, String message) {
		this.source = source;
		this.message = message;
	}

	public MOMLErrorInfo(String source, String detail, String message) {
		this.source = source;
		this.detail = detail;
		this.message = message;
	}

	/**
	 * The detail stays null here; the context must already have an error manager.
	 */
	public static void report(MOMLContext context, String source, String message) {
		MOMLErrorInfo errorInfo = new MOMLErrorInfo(source, message);
		context.getErrorManager().reportError(errorInfo);
	}

	public final String getDetail() {
		return detail;
	}

	public final String getMessage() {
		return message;
	}

	public final String getSource() {
		return source;
	}

	public final void setDetail(String detail) {
		this.detail = detail;
	}
}
