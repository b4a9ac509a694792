package org.fenmevex.moml.framework.pub.core;

/**
 * An object that answers script calls by name before reflection is tried (MOMLContext).
 */
public interface FunctionHandler {
	/** Returns true when the name was handled; the result goes to ret.value. */
	boolean callObjectFunction(String functionName, Return ret, Object[] args);

	/**
	 * Holder for the call's result, because the method's own return value only reports whether the
	 * name was handled.
	 */
	static class Return {
		public String value;
	}
}
