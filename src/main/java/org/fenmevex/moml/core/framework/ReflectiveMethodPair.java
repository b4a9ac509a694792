package org.fenmevex.moml.core.framework;

import java.lang.reflect.Method;

/**
 * Holds a target and two reflective methods, calls either one with no arguments, and swallows any
 * exception without a trace.
 */
public final class ReflectiveMethodPair {
	public Method startMethod;
	public Method stopMethod;
	public Object target;

	public final void invokeStart() {
		try {
			startMethod.invoke(target, null);
		} catch (Exception exception) {
		}
	}

	public final void invokeStop() {
		try {
			stopMethod.invoke(target, null);
		} catch (Exception exception) {
		}
	}
}
