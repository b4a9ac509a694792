package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLLogHandler;
import org.fenmevex.moml.framework.pub.object.MOMLApplication;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * The context's error sink. An error is logged and passed to the log listener (name "error"),
 * unless errors are suppressed or the application's suppress filter (DEBUG suppressError) names
 * its source. Called from any thread.
 */
public class ErrorManager {
	private final MOMLContext momlContext;
	/**
	 * volatile because reportError runs on any thread while another may toggle suppression.
	 */
	private volatile boolean errorSuppressed;

	public ErrorManager(MOMLContext momlContext) {
		this.momlContext = momlContext;
	}

	/**
	 * Returns 1 when the error was reported, 0 when it was dropped.
	 */
	public int reportError(MOMLErrorInfo errorInfo) {
		// A null error counts as dropped, like a suppressed or filtered one.
		if (errorInfo == null || errorSuppressed || isFiltered(errorInfo.getSource())) {
			return 0;
		}
		StringBuilder sb = new StringBuilder();
		// The text is the source, then " (detail)" and ": message" when present, e.g. "img
		// (a.png): not found".
		sb.append(errorInfo.getSource());
		if (MOMLMisc.isNotEmpty(errorInfo.getDetail())) {
			sb.append(" (").append(errorInfo.getDetail()).append(")");
		}
		if (MOMLMisc.isNotEmpty(errorInfo.getMessage())) {
			sb.append(": ").append(errorInfo.getMessage());
		}
		String text = sb.toString();
		MomlLog.logDebug("MOMLError", text);
		MOMLLogHandler.notifyLog("error", errorInfo.getSource(), text);
		return 1;
	}

	public int reportDeprecatedError(String uri, String deprecatedMessage) {
		return reportError(new MOMLErrorInfo("deprecated", uri, deprecatedMessage));
	}

	/**
	 * Returns the previous value, so a caller can put it back.
	 */
	public boolean setErrorSuppressed(boolean suppressed) {
		boolean old = errorSuppressed;
		errorSuppressed = suppressed;
		return old;
	}

	/**
	 * The filter has the form of the log filter: entries separated by "|", "all" or "*" for
	 * everything, "x*" for a prefix, anything else an exact source.
	 */
	private boolean isFiltered(String source) {
		MOMLApplication app = momlContext.getApplicationInfo();
		// With no application or no source, nothing is filtered.
		if (app == null || source == null) {
			return false;
		}
		String filter = app.getSuppressErrorFilter();
		if (!MOMLMisc.isNotEmpty(filter)) {
			return false;
		}
		String[] items = filter.split("\\|");
		for (int i = 0; i < items.length; i++) {
			String item = items[i].trim();
			if (item.equals("all") || item.equals("*") || item.equals(source)) {
				return true;
			}
			// length > 1 excludes a lone "*", which already matched above. For example, "net*"
			// matches "network".
			if (item.length() > 1 && item.endsWith("*") && source.startsWith(item.substring(0, item.length() - 1))) {
				return true;
			}
		}
		return false;
	}
}
