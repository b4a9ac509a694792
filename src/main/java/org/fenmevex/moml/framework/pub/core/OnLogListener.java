/*
 * Callback that receives a log entry as its timestamp, level and message strings.
 */
package org.fenmevex.moml.framework.pub.core;

public interface OnLogListener
{
	public void onLog(String timeStamp, String log_level, String message);
}
