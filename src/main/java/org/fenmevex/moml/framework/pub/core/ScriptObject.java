/*
 * A ScriptContext that holds a script and captures the current function context at construction,
 * so runScript can later evaluate it as a call with the given parameters inside that context. An
 * empty script skips the capture and makes runScript do nothing.
 */
package org.fenmevex.moml.framework.pub.core;

import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class ScriptObject extends ScriptContext
{
	private String script;
	private String[] parameters;

	public ScriptObject(CallContext context, String script) {
		super(context);
		
		if (!MOMLMisc.isNotEmpty(script)) {
			return;
		}
		this.script = script;
		saveFunctionContext();
	}

	public String[] getParameters()
	{
		return parameters;
	}

	public String getScript()
	{
		return script;
	}

	public void runScript()
	{
		if (!MOMLMisc.isNotEmpty(script)) {
			return;
		}

		// If MOMLFuncManager rejects this context, begin is never reached and the state stays
		// SAVED.
		if (!MOMLFuncManager.isValidCallContext(this)) {
			return;
		}
		// begin has to run before formatting and evaluation so the saved parameters and symbol
		// table are active, and end afterwards restores the table begin replaced.
		begin();
		String newScript = ScriptEvaluator.formatFunctionCall(script, parameters);
		ScriptEvaluator evaluator = new ScriptEvaluator(getMomlContext(), this, "");
		evaluator.evaluate("", newScript);
		ScriptEvaluator.doNothing();
		end();
	}

	public void setParameters(String[] params)
	{
		parameters = params;
	}
}
