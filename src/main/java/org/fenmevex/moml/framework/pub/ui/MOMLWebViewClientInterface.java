package org.fenmevex.moml.framework.pub.ui;

/**
 * Told of a web view's page and resource events (ONLOADRESOURCE, ONPAGESTARTED, ONPAGEFINISHED,
 * ONFORMRESUBMISSION).
 */
public interface MOMLWebViewClientInterface {
	/**
	 * Called once for each event, with that event's status string.
	 */
	void notifyStatus(String status);
}
