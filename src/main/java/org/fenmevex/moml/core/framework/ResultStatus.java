package org.fenmevex.moml.core.framework;

/**
 * Result status of a request
 */
enum ResultStatus {

	/* 실패 */
	FAIL,
	
	/* 성공 */
	SUCCESS
}
