/*
 * Delivers an asynchronous result to the page by calling the stored script function with the
 * argument as its only parameter, evaluated between the script's begin and end calls.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.webkit.pub.core.AgateObject;

public final class ScriptResultRunnable implements Runnable{
	
	private AgateObject.AsyncReturnValue returnValue;
	private final String argument;
	
	public ScriptResultRunnable(final AgateObject.AsyncReturnValue asyncReturnValue, final String argument)
	{
		this.returnValue = asyncReturnValue;
		this.argument = argument;
	}
	
	@Override
	public final void run()
	{
		String script = ScriptEvaluator.formatFunctionCall(returnValue.script.getScript(), new String[]{argument});
		returnValue.script.begin();
		ScriptEvaluator.evalScript(returnValue.script, script);
		returnValue.script.end();
	}
}
