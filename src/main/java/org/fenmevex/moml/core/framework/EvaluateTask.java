/*
 * Runs one script evaluation for a call context and returns its result through caller-owned
 * one-element arrays, setting the done flag only after the result slot is written.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.CallContext;

final class EvaluateTask implements Runnable
{
	private final String[] result;
	private final CallContext context;
	private final String script;
	private final boolean[] done;
	
	EvaluateTask(final String[] result, final CallContext context, final String script, final boolean[] done)
	{
		this.result = result;
		this.context = context;
		this.script = script;
		this.done = done;
	}
	
	@Override
	public final void run()
	{
		this.result[0] = ScriptEvaluator.evalScript(this.context, this.script);
		this.done[0] = true;
	}
}
