package org.fenmevex.moml.core.framework;

/**
 * Result fields of the org.fenmevex.moml.framework.pub.object.http.Http object
 */
public enum HttpResultField {

	/**
	 * Ordinals index the Http field-name array; add or reorder values only together with that
	 * array.
	 */
	REQ_ID, REQ_RESULT, RESPONSE_CODE, RESPONSE_VALUE, ERRMSG
}
