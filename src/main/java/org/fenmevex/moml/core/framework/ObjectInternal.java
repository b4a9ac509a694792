/*
 * Lets Java code treat one target as a script would. Each function call or property access builds
 * a fresh CallContext and routes through callObjectFunctionForJni, while attributes are read and
 * written reflectively.
 */
package org.fenmevex.moml.core.framework;

import java.lang.reflect.Method;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * Java-side access to a script object or control: function calls and properties go through
 * MOMLContext.callObjectFunctionForJni as a script would make them; attributes use the target's
 * getAttrValue/setAttrValue.
 */
public class ObjectInternal {
	protected final MOMLContext context;
	protected final Object target;

	public ObjectInternal(MOMLContext context, Object target) {
		this.context = context;
		this.target = target;
	}

	/**
	 * A control target becomes the call's context; any other target gets a context built from
	 * nulls and false, so it has no enclosing control.
	 */
	private CallContext callContext() {
		if (target instanceof MOMLUIFrameLayout) {
			return new CallContext((MOMLUIFrameLayout) target);
		}
		return new CallContext(null, null, false);
	}

	/** Returns the call's value, or null when nothing answered it. */
	public Object callFunction(String functionName, Object[] params) {
		// A null parameter list is sent as an empty array.
		if (params == null) {
			params = new Object[0];
		}
		Object[] ret = context.callObjectFunctionForJni(callContext(), target, functionName, new Object[0], params);
		// The call returns the status, class name and value triple laid out in FrameworkConstants;
		// only the value slot is read.
		return ret[FrameworkConstants.RESULT_VALUE_INDEX];
	}

	public String getAttribute(String attrName) {
		Object value = MethodInvoker.invoke(target, "getAttrValue", String.class, attrName);
		return (value == null) ? null : value.toString();
	}

	public void setAttribute(String attrName, String attrValue) {
		// Without a setAttrValue(String, String) method the call does nothing, and an exception
		// from invoke is printed and swallowed.
		Method m = MethodInvoker.findMethod(target.getClass(), null, "setAttrValue", new Class[]{String.class, String.class});
		if (m != null) {
			try {
				m.invoke(target, attrName, attrValue);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public Object getProperty(String prop) {
		return callFunction(prop, new Object[0]);
	}

	public void setProperty(String prop, Object value) {
		// The setter name is "set" followed by the property name as MOMLMisc.capitalize returns
		// it, called with the value as its only argument.
		callFunction("set" + MOMLMisc.capitalize(prop), new Object[]{value});
	}

	public double getPropertyFloat(String prop) {
		Object value = getProperty(prop);
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		// A Number is returned as is; any other value, with null taken as "", is parsed by
		// MOMLMisc.parseDoubleLenient.
		return MOMLMisc.parseDoubleLenient((value == null) ? "" : value.toString());
	}

	public void setPropertyFloat(String prop, double value) {
		setProperty(prop, Double.valueOf(value));
	}
}
