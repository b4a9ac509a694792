/*
 * Static wrappers that write to the Android log at debug or info level under the given tag.
 */
package org.fenmevex.moml.core.framework;

import android.util.Log;

public final class MomlLog {
	/**
	 * An instance flag with accessors; the static log methods do not read it.
	 */
	private boolean debugEnabled;

	public static int logDebug(String prefix, String message) {
		return Log.println(Log.DEBUG, prefix, message);
	}

	public static int logInfo(String prefix, String message) {
		return Log.println(Log.INFO, prefix, message);
	}

	public final void setDebugEnabled(boolean debugEnabled) {
		this.debugEnabled = debugEnabled;
	}

	public final boolean getDebugEnabled() {
		return debugEnabled;
	}
}
