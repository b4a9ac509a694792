/*
 * Forwards log messages to a single static listener and drops them when none is set.
 */
package org.fenmevex.moml.framework.pub.core;

public class MOMLLogHandler {

	private static OnLogListener listener;

	public static void notifyLog(String name, String callId, String logMsg) {
		if (listener != null) {
			listener.onLog(name, callId, logMsg);
		}
	}

	/**
	 * Replaces any previous listener; passing null turns forwarding off.
	 */
	public static void setOnLogListenser(OnLogListener listener) {
		MOMLLogHandler.listener = listener;
	}

}
