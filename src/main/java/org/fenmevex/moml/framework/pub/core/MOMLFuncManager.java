/*
 * Runs script function items (CMD, LOOP, RETURN, BREAK, CONTINUE and related tags) held in
 * ActionHandler trees. runFunctionItem evaluates an item's optional condition and runs its cmd or
 * elseCmd string. It then recurses into child items and passes RETURN, BREAK or CONTINUE back up
 * to the enclosing item. A LOOP item builds a LoopState from its attributes and repeats. A
 * positive delay instead posts a LoopExecutor to the main UI handler and returns.
 * executeFunctionsInOrder runs a handler list inside a fresh local symbol scope. The lookup entry
 * points find a CallSpec by id and run it, and the JNI variant reports the shared lastResult
 * field.
 */
package org.fenmevex.moml.framework.pub.core;

import java.util.Iterator;
import java.util.List;

import org.fenmevex.moml.core.framework.ActionHandler;
import org.fenmevex.moml.core.framework.CallSpec;
import org.fenmevex.moml.core.framework.FrameworkConstants;
import org.fenmevex.moml.core.framework.FunctionManager;
import org.fenmevex.moml.core.framework.LoopExecutor;
import org.fenmevex.moml.core.framework.LoopState;
import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLFuncManager extends FunctionManager {

	/**
	 * Static accessor that runs one command string through the given manager's functionItemExecute
	 * and returns its result.
	 */
	public static String invokeFunctionItem(MOMLFuncManager pFuncManager,
			final CallContext context, final ActionHandler handler,
			final String result) {
		return pFuncManager.functionItemExecute(context, handler, result);
	}

	/**
	 * Exposes the momlContext field inherited by the given manager.
	 */
	public static MOMLContext getMomlContext(MOMLFuncManager pFuncManager) {
		return pFuncManager.momlContext;
	}

	/**
	 * A null parent passes. A non-"root" parent with no superView fails, and so does any parent
	 * whose getParent() is null, so items attached to a detached layout are rejected.
	 */
	public static boolean isValidCallContext(final CallContext callContext) {
		if (callContext == null) {
			return false;
		}
		final MOMLUIFrameLayout parent = callContext.getParent();
		if (parent != null && !parent.id.equals("root")
				&& parent.superView == null) {
			return false;
		}
		if (parent != null && parent.getParent() == null) {
			return false;
		}
		return true;
	}

	/**
	 * The match is exact and case-sensitive against nine tags, and null returns false;
	 * runFunctionItem returns NONE for any other name before touching any state.
	 */
	public static boolean isValidFunctionItemName(final String name) {
		final String[] FUNCTION_ITEM_TAG = { "CMD", "ELSECMD", "RETURN",
				"CONTINUE", "LOOP", "BREAK", "FUNCTIONITEM", "FUNCTIONCALL",
				"INIT" };
		int i = 0;
		while (i < FUNCTION_ITEM_TAG.length) {
			if (FUNCTION_ITEM_TAG[i].equals(name)) {
				return true;
			}
			i++;
		}
		return false;
	}

	/**
	 * Result of the latest immediate functionItemExecute call; functionExecuteForJni resets it to
	 * "" and returns it.
	 */
	private String lastResult;

	public MOMLFuncManager(MOMLContext momlContext) {
		super(momlContext);
	}

	/**
	 * Entry point with no loop state, so a LOOP item initializes its own.
	 */
	public final FlowControl runFunctionItem(final CallContext callContext,
			final ActionHandler handler) {
		return runFunctionItem(callContext, handler, null);
	}

	/**
	 * A non-null loop skips all LOOP initialization and the delay-free first pass, so evaluation
	 * resumes from the given counter.
	 */
	public final FlowControl runFunctionItem(final CallContext callContext,
			final ActionHandler handler, LoopState loop) {
		if (!isValidFunctionItemName(handler.getName())) {
			return FlowControl.NONE;
		}
		FlowControl nextFc = FlowControl.NONE;
		boolean needsLoop = false;
		boolean fromLoopStmt = false;
		// a freshly initialized loop runs its first pass without the delay
		boolean skipDelay = false;
		String incrementStr = null;

		// Works on a copy so the parent, fromFunction flag and source position set here don't leak
		// into the caller's context; the parent comes from the handler's own context.
		CallContext tmpContext = callContext.copy();
		tmpContext.setParent(handler.getCallContext().getParent());
		tmpContext.setFromFunction(true);
		tmpContext.setSrcFileInfo(handler.getFilePath(),
				handler.getLineNumber(), handler.getColumnNumber());
		if (handler.getName().equals("LOOP")) {
			needsLoop = true;
			fromLoopStmt = true;
			if (loop == null) {
				loop = new LoopState();
				String indexExp = handler.getAttrValue("index");
				if (MOMLMisc.isNotEmpty(indexExp)) {
					// "index" may carry a start value: "i = 5" gives name "i" and initial value 5,
					// while without '=' the whole string, untrimmed, becomes the name.
					int equalsIdx = indexExp.indexOf('=');
					if (equalsIdx >= 0) {
						loop.variableName = indexExp.substring(0, equalsIdx).trim();
						String startExp = indexExp.substring(equalsIdx + 1);
						if (MOMLMisc.isNotEmpty(startExp)) {
							loop.initialValue = (float) ScriptEvaluator.evalDouble(
									tmpContext, startExp);
						}
					} else {
						loop.variableName = indexExp;
					}
				}
				// A "from" attribute overrides any start value given inside "index".
				String fromExp = handler.getAttrValue("from");
				if (MOMLMisc.isNotEmpty(fromExp)) {
					loop.initialValue = (float) ScriptEvaluator.evalDouble(
							tmpContext, fromExp);
				}
				String stepExp = handler.getAttrValue("step");
				// Step defaults to 1 when "step" is missing or empty.
				loop.stepValue = MOMLMisc.isNotEmpty(stepExp) ? (float) ScriptEvaluator
						.evalDouble(tmpContext, stepExp) : 1;
				String toExp = handler.getAttrValue("to");
				if (MOMLMisc.isNotEmpty(toExp)) {
					loop.endValue = (float) ScriptEvaluator.evalDouble(
							tmpContext, toExp);
				} else {
					// A missing "to" or "count" is stored as NaN rather than a number.
					loop.endValue = Float.NaN;
				}
				String countExp = handler.getAttrValue("count");
				if (MOMLMisc.isNotEmpty(countExp)) {
					loop.maxCount = (float) ScriptEvaluator.evalDouble(
							tmpContext, countExp);
				} else {
					loop.maxCount = Float.NaN;
				}
				loop.currentValue = loop.initialValue;
				loop.iterations = 0;
				// The counter is assigned in the caller's context, not the copy, as script text
				// such as "i=0.0" because a float is concatenated.
				if (loop.variableName != null) {
					ScriptEvaluator.evalScript(callContext, loop.variableName
							+ "=" + loop.currentValue);
				}

				String initStr = handler.getAttrValue("init");
				if (MOMLMisc.isNotEmpty(initStr)) {
					ScriptEvaluator.evalScript(tmpContext, initStr);
				}
				incrementStr = handler.getAttrValue("increment");
				skipDelay = true;
			}
		}

		// The condition attribute is read once and evaluated again on every pass.
		String condStr = handler.getAttrValue("condition");
		while (true) {
			boolean isCond;
			// A loop's own bounds are checked first; a non-loop item counts as true until its
			// condition says otherwise.
			if (loop != null) {
				isCond = loop.canContinue();
			} else {
				isCond = true;
			}
			if (isCond && condStr != null) {
				int j = 0;
				// Only the text between the first "{" and the first "}" is evaluated, so "{x>1}"
				// becomes "x>1"; condStr is reassigned, so later passes reuse the stripped text.
				if ((j = condStr.indexOf("{")) >= 0) {
					j++;
					int braketP = condStr.indexOf("}");
					condStr = condStr.substring(j, braketP);
				}

				String rtMozStr = ScriptEvaluator.evalScript(tmpContext,
						condStr);
				// An empty result, "0" or "false" is false; any other result is true.
				if (rtMozStr.equals("") || rtMozStr.equals("0")
						|| rtMozStr.equals("false")) {
					isCond = false;
				}
			}

			// Flow-control tags signal only when the condition holds, and their cmd and children
			// still run before the signal is returned.
			if (isCond && handler.getName().equals("RETURN")) {
				nextFc = FlowControl.RETURN;
			}
			if (isCond && handler.getName().equals("BREAK")) {
				nextFc = FlowControl.BREAK;
			}
			if (isCond && handler.getName().equals("CONTINUE")) {
				nextFc = FlowControl.CONTINUE;
			}

			String cmdStr = null;
			if (isCond) {
				cmdStr = handler.getAttrValue("cmd");
			} else {
				cmdStr = handler.getAttrValue("elseCmd");
			}
			// With no command for the chosen branch and no children there is nothing to run, so
			// the item ends here.
			if (!MOMLMisc.isNotEmpty(cmdStr) && handler.getItemSize() == 0) {
				return nextFc;
			}
			// -1 means run now; a delay that evaluates to zero or less also runs immediately.
			long delay = -1;
			if (!skipDelay) {
				String delayStr = handler.getAttrValue("delay");
				if (delayStr != null && delayStr.length() > 0) {
					delay = ScriptEvaluator.evalLong(tmpContext, delayStr);
				}
			}

			if (delay <= 0) {
				lastResult = functionItemExecute(tmpContext, handler,
						cmdStr);
				// Children run in order: ELSECMD children only when the condition is false, all
				// others only when it is true.
				for (int i = 0, len = handler.getItemSize(); i < len; i++) {
					ActionHandler innerAct = (ActionHandler) handler
							.getItem(i);
					if (isCond == !innerAct
							.getName().equals("ELSECMD")) {
						FlowControl tfc = runFunctionItem(tmpContext,
								innerAct);
						// RETURN passes out through every nesting level.
						if (tfc == FlowControl.RETURN) {
							return FlowControl.RETURN;
						}

						// Inside a LOOP, BREAK ends the loop and CONTINUE skips the remaining
						// children for this pass; outside a loop both go back to the enclosing
						// item.
						if (fromLoopStmt) {
							if (tfc == FlowControl.BREAK) {
								needsLoop = false;
								break;
							}
							if (tfc == FlowControl.CONTINUE) {
								break;
							}
						} else {
							if (tfc == FlowControl.BREAK) {
								return FlowControl.BREAK;
							}
							if (tfc == FlowControl.CONTINUE) {
								return FlowControl.CONTINUE;
							}
						}
					}
				}
			} else {
				// Delayed path: saved function parameters and a cloned local symbol table go with
				// the LoopExecutor, which is posted after delay milliseconds. needsLoop is
				// cleared, so this call returns now and the executor carries on with the loop
				// state later.
				int currentParameterNode = ScriptEvaluator
						.saveFunctionParameters();
				boolean avoidExecWithExpiredLoop = fromLoopStmt
						&& isCond;
				int currentSymbolNode = MOMLScriptManager
						.cloneLocalSymbolTable();
				momlContext.mainUIHandler.postDelayed(new LoopExecutor(
						this, tmpContext, cmdStr, currentParameterNode,
						currentSymbolNode, avoidExecWithExpiredLoop,
						isCond, handler, loop), delay);
				needsLoop = false;
			}

			// Advance the counter, then recheck the bounds; the increment script runs only when
			// another pass follows.
			if (needsLoop && loop != null) {
				loop.advance(tmpContext);
				needsLoop = loop.canContinue();
			}
			if (needsLoop && MOMLMisc.isNotEmpty(incrementStr)) {
				ScriptEvaluator.evalScript(tmpContext, incrementStr);
			}

			// A false condition also ends a LOOP, so elseCmd runs at most once.
			if (!needsLoop || !isCond) {
				return nextFc;
			}
			// Every pass after the first honours the delay.
			skipDelay = false;
		}
	}

	/**
	 * Stops at the first RETURN, BREAK or CONTINUE. A null callContext is replaced by the first
	 * item's context, and that context is kept for the rest of the list.
	 */
	public final void executeFunctionsInOrder(CallContext callContext,
			final List<ActionHandler> functionItems) {
		if (functionItems == null) {
			return;
		}

		final Iterator<ActionHandler> iterator = functionItems.iterator();
		int topScope = MOMLScriptManager.createLocalSymbolTable();
		try {
		while (iterator.hasNext()) {
			final ActionHandler functionItem = iterator.next();
			if (callContext == null) {
				callContext = functionItem.getCallContext();
			}

			final FlowControl fc = runFunctionItem(callContext, functionItem);

			if (fc == FlowControl.RETURN || fc == FlowControl.CONTINUE
					|| fc == FlowControl.BREAK) {
				break;
			}
		}

		} finally {
			// Restoring in finally drops the scope even when an item throws.
			MOMLScriptManager.restoreLocalSymbolTable(topScope, true);
		}
	}

	/**
	 * Returns "" whether or not the function exists; a missing function is silently ignored.
	 */
	public String functionExecute(final CallContext callContext,
			final String functionId) {
		final CallSpec callSpec = getFunctions(callContext, functionId);
		if (callSpec == null) {
			return "";
		}

		executeFunctionsInOrder(callContext, callSpec.getHandlers());

		return "";
	}

	/**
	 * Slot 0 starts at 0 and becomes RESULT_OK only after a normal run. A missing function or a
	 * caught exception records an error through momlContext and leaves the status at 0.
	 */
	public Object[] functionExecuteForJni(final CallContext callContext,
			final String functionId) {
		Object[] result = new Object[FrameworkConstants.RESULT_SIZE];
		result[0] = 0;
		lastResult = "";
		try {
			final CallSpec callSpec = getFunctions(callContext, functionId);
			if (callSpec == null) {
				momlContext.setError("script.functionNotFound", null, "function." + functionId);
				return result;
			}

			List<ActionHandler> handler = callSpec.getHandlers();
			boolean finishNormally = false;
			// A null handler list leaves the status at 0 without recording an error.
			if (handler != null) {
				executeFunctionsInOrder(callContext, handler);
				finishNormally = true;
			}

			if (finishNormally) {
				result[0] = FrameworkConstants.RESULT_OK;
				// The type slot holds the runtime class name of lastResult.
				result[FrameworkConstants.RESULT_TYPE_INDEX] = lastResult
						.getClass().getName();
				result[FrameworkConstants.RESULT_VALUE_INDEX] = lastResult;
			}
		} catch (Exception e) {
			e.printStackTrace();
			momlContext.setError("function.error", "Error in function", "function." + functionId);
		}
		return result;
	}

	/**
	 * Any qualifier is stripped, so "a.b.f" looks up "f"; the result is -1 when the function isn't
	 * found, otherwise indexOfArgument's answer.
	 */
	public int getParameterIndexForJni(final CallContext callContext,
			String functionId, final String argName) {
		int index = functionId.lastIndexOf('.');
		if (index != -1) {
			functionId = functionId.substring(index + 1);
		}
		final CallSpec callSpec = getFunctions(callContext, functionId);
		if (callSpec == null) {
			return -1;
		}
		index = callSpec.indexOfArgument(argName);
		return index;
	}
}
