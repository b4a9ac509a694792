/*
 * Records where a script call comes from: the calling layout, its parent layout, whether the call
 * came from a function, and an optional source location. The MOML context is taken from the caller
 * first, then from the parent. The relative path is taken from the parent first, then from the
 * caller.
 */
package org.fenmevex.moml.framework.pub.core;

import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class CallContext {
	private MOMLUIFrameLayout parent;
	private MOMLUIFrameLayout caller;
	private boolean fromFunction;
	private String srcFileInfo;

	public CallContext(CallContext src) {
		this.parent = src.getParent();
		this.caller = src.getCaller();
		this.fromFunction = src.getFromFunction();
		// This copies the resolved source info, so a copy of a context with no explicit info keeps
		// the caller-derived text as fixed text.
		this.srcFileInfo = src.getSrcFileInfo();
	}

	/**
	 * A null caller leaves every field null and fromFunction false; otherwise the parent is the
	 * caller's superView.
	 */
	public CallContext(MOMLUIFrameLayout caller) {
		if (caller == null) {
			return;
		}

		this.parent = caller.superView;
		this.caller = caller;
		this.fromFunction = false;
	}

	public CallContext(MOMLUIFrameLayout parent, MOMLUIFrameLayout caller, boolean fromFunction) {
		this.parent = parent;
		this.caller = caller;
		this.fromFunction = fromFunction;
	}

	/**
	 * Unlike the copy constructor, this drops srcFileInfo, so the copy derives it from its caller
	 * again.
	 */
	public CallContext copy() {
		return new CallContext(this.parent, this.caller, this.fromFunction);
	}

	public MOMLUIFrameLayout getCaller() {
		return this.caller;
	}

	/**
	 * Returns an empty string, not null, when there is no caller.
	 */
	public String getCallerFullId() {
		String id = "";
		if (this.caller != null) {
			id = this.caller.getFullId();
		}
		return id;
	}

	public boolean getFromFunction() {
		return this.fromFunction;
	}

	public MOMLContext getMomlContext() {
		if (this.caller != null) {
			return this.caller.getMomlContext();
		} else if (this.parent != null) {
			return this.parent.getMomlContext();
		} else {
			return null;
		}
	}

	public MOMLUIFrameLayout getParent() {
		return this.parent;
	}

	public String getParentFullId() {
		String id = "";
		if (this.parent != null) {
			id = this.parent.getFullId();
		}
		return id;
	}

	public String getRelativePath() {
		// Returns null when neither the parent nor the caller is set.
		if (this.parent != null) {
			return this.parent.uiElement.getRelativePath();
		} else if (this.caller != null) {
			return this.caller.uiElement.getRelativePath();
		}
		return null;
	}

	public String getSrcFileInfo() {
		if (MOMLMisc.isNotEmpty(srcFileInfo)) {
			return this.srcFileInfo;
		}

		if (caller != null) {
			StringBuilder sb = new StringBuilder();
			sb.append(this.caller.uiElement.getFilePath()).append("(");
			sb.append(this.caller.uiElement.getLineNumber()).append(")");
			return sb.toString();
		}
		return "";
	}

	public void setFromFunction(boolean b) {
		this.fromFunction = b;
	}

	public void setParent(MOMLUIFrameLayout parent) {
		this.parent = parent;
	}

	/**
	 * Only the file name and line go into the text; the column is not used.
	 */
	public void setSrcFileInfo(String srcFileName, int lineNumber, int columnNumber) {
		StringBuilder sb = new StringBuilder();
		sb.append(srcFileName).append("(").append(lineNumber).append(")");
		this.srcFileInfo = sb.toString();
	}
}
