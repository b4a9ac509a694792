/*
 * Pairs a function name, fixed at construction, with the call context it should run in;
 * setCallContext ignores null, so a context once set can be replaced but never cleared.
 */
package org.fenmevex.moml.framework.pub.core;

public class ObjectEventFunction
{
	private CallContext callContext;
	private String funcName;

	public ObjectEventFunction(String name) {
		funcName = name;
	}

	public final CallContext getCallContext()
	{
		return callContext;
	}

	public String getFuncName()
	{
		return funcName;
	}

	public void setCallContext(CallContext context)
	{
		if (context == null) {
			return;
		}
		callContext = context;
	}
}
