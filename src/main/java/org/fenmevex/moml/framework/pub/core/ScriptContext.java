/*
 * Captures the script engine's function parameters and local symbol table so that later code can
 * run inside them. State moves from NONE to SAVED on saveFunctionContext, from SAVED to USE on
 * begin, and from USE back to NONE on end. Any call made out of that order returns without effect.
 * begin keeps the symbol table it replaces so that end can put it back.
 */
package org.fenmevex.moml.framework.pub.core;

import org.fenmevex.moml.core.framework.PersistMode;
import org.fenmevex.moml.core.framework.ScriptEvaluator;

public class ScriptContext extends CallContext
{
	private PersistMode state;
	
	private int savedFunctionContext;
	private int savedSymbolTable;
	private int previousSymbolTable;

	public ScriptContext(CallContext context) {
		super(context);
		state = PersistMode.NONE;
	}

	public void begin()
	{
		if (state != PersistMode.SAVED) {
			return;
		}
		state = PersistMode.USE;
		ScriptEvaluator.setFunctionParameters(savedFunctionContext);
		previousSymbolTable = MOMLScriptManager.restoreLocalSymbolTable(savedSymbolTable, false);
	}

	/**
	 * From SAVED this applies and then undoes the saved state, ending at NONE; from NONE it does
	 * nothing, and from USE begin is skipped and only end runs.
	 */
	public void clear()
	{
		begin();
		end();
	}

	public void end()
	{
		if (state != PersistMode.USE) {
			return;
		}
		state = PersistMode.NONE;
		ScriptEvaluator.restoreFunctionParameters(savedFunctionContext);
		MOMLScriptManager.restoreLocalSymbolTable(previousSymbolTable, true);
	}

	public void saveFunctionContext()
	{
		if (state != PersistMode.NONE) {
			return;
		}
		state = PersistMode.SAVED;
		savedFunctionContext = ScriptEvaluator.saveFunctionParameters();
		savedSymbolTable = MOMLScriptManager.cloneLocalSymbolTable();
	}
}
