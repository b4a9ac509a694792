/*
 * Wraps an ObjectInternal and forwards every attribute, property and function call to it.
 */
package org.fenmevex.moml.framework.pub.core;

import org.fenmevex.moml.core.framework.ObjectInternal;

public class MOMLObject {
	
	public ObjectInternal internal;
	
	/**
	 * internal has no initializer, so the check passes during construction and createInternal
	 * supplies the implementation. A subclass override runs before that subclass's own field
	 * initializers.
	 */
	public MOMLObject(MOMLContext context, Object view) 
	{
		if(internal == null)
			internal = createInternal(context, view);
	}
	
	/**
	 * Override point for a different ObjectInternal.
	 */
	protected ObjectInternal createInternal(MOMLContext context, Object view)
	{
		return new ObjectInternal(context, view);
	}
	
	public Object functionCall(String functionId, Object... parameter) {
		return internal.callFunction(functionId, parameter);
	}

	public String getAttribute(String attrName) {
		return internal.getAttribute(attrName);
	}

	public MOMLObject getObject(String objCallId, int property) {
		ObjectInternal internal = this.internal;
		return null;
	}

	public Object getProperty(String prop) {
		return internal.getProperty(prop);
	}

	public double getPropertyFloat(String prop) {
		return internal.getPropertyFloat(prop);
	}

	public void setAttribute(String attrName, String attrValue) {
		internal.setAttribute(attrName, attrValue);
	}

	public void setProperty(String prop, Object value) {
		internal.setProperty(prop, value);
	}

	public void setPropertyFloat(String prop, double value) {
		internal.setPropertyFloat(prop, value);
	}
}
