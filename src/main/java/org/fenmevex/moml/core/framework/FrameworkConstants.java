package org.fenmevex.moml.core.framework;

/**
 * Layout of the result triple {status, class name, value} passed between the script engine and
 * the object calls.
 */
public final class FrameworkConstants {
	public static final int RESULT_SIZE = 3;

	/**
	 * RESULT_OK and STATUS_FOUND are both 1 and are compared with the status at index 0.
	 */
	public static final int RESULT_OK = 1;
	public static final int STATUS_FOUND = 1;

	/**
	 * The aliases all name index 1 (class name) or index 2 (value).
	 */
	public static final int TYPE_INDEX = 1;
	public static final int CLASS_INDEX = 1;
	public static final int RET_TYPE_INDEX = 1;
	public static final int RESULT_TYPE_INDEX = 1;

	public static final int VALUE_INDEX = 2;
	public static final int RET_VALUE_INDEX = 2;
	public static final int RESULT_VALUE_INDEX = 2;

	private FrameworkConstants() {
	}
}
