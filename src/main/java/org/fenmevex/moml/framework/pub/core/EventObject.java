/*
 * A named event source whose listeners are script function names, registered per event type with
 * an ObjectInterfaceEventManager. dispatchEvent calls each listener that is still registered and
 * has a valid call context, each inside a fresh local symbol table. It then also hands the event
 * to the context's WebKit dispatch. attrList alternates names and values, and only the values
 * become call arguments.
 */
package org.fenmevex.moml.framework.pub.core;

import java.util.ArrayList;
import java.util.Iterator;

import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class EventObject {
	private MOMLContext context;
	private String name;
	private ObjectInterfaceEventManager listenerManager;

	public EventObject(MOMLContext context, String name) {
		this.context = context;
		this.name = name;
		this.listenerManager = new ObjectInterfaceEventManager(this.context);
	}

	public void addEventListener(CallContext callContext, String eventType, String funcName) {
		listenerManager.addEventListener(callContext, this.getName(), eventType, funcName);
	}

	public boolean dispatchEvent(String eventType, ArrayList attrList) {
		boolean ok = false;
		// Each entry from this list is checked against the manager again before it runs, so a
		// listener removed by an earlier handler is skipped.
		ArrayList cloneFuncNames = listenerManager.getCloneFuncNames(this.getName(), eventType);
		if (cloneFuncNames != null) {
			Iterator iterator = cloneFuncNames.iterator();
			while (iterator.hasNext()) {
				ObjectEventFunction objectEventFunction = (ObjectEventFunction) iterator.next();
				if (listenerManager.existsObjectEventFunction(this.getName(), eventType, objectEventFunction)) {
					CallContext callContext = objectEventFunction.getCallContext();
					boolean validCallContext = MOMLFuncManager.isValidCallContext(callContext);
					if (validCallContext) {
						// Values sit at odd positions: for ["a","1","b","2"] length is 2 and args
						// is ["1","2"]. A trailing unpaired entry is ignored.
						int length = attrList.size() / 2;
						String[] args = new String[length];
						for (int i = 0; i < length; i++) {
							args[i] = (String) attrList.get((i << 1) + 1);
						}
						String funcName = objectEventFunction.getFuncName();
						String formatFunctionCall = ScriptEvaluator.formatFunctionCall(funcName, args);
						// A local symbol table is created before the call and restored with the
						// returned value after it, around each listener separately.
						int createLocalSymbolTable = MOMLScriptManager.createLocalSymbolTable();
						ScriptEvaluator.evalScript(callContext, formatFunctionCall);
						MOMLScriptManager.restoreLocalSymbolTable(createLocalSymbolTable, true);
						ok = true;
					} else {
						iterator.remove();
					}
				}
			}
		}
		// The WebKit dispatch is evaluated first, so it always runs; the result is true if either
		// the WebKit dispatch or a script listener handled the event.
		return context.dispatchEventToWebKit(this.getName(), eventType, attrList) || ok;
	}

	public String getName() {
		return this.name;
	}

	public void removeEventListener(CallContext callContext, String eventType, String str) {
		listenerManager.removeEventListener(callContext, this.getName(), eventType, str);
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Builds text such as function.f('1', '2') from the odd-position values, each escaped with
	 * MOMLMisc.escapeString. An empty list gives function.f().
	 */
	public static String makeFunctionScript(String functionName, ArrayList list) {
		StringBuffer stringBuffer = new StringBuffer("");
		stringBuffer.append("function.").append(functionName).append("(");
		int n = 0;
		if (list.size() > 0) {
			n = list.size() / 2;
		}

		for (int i = 0; i < n; i++) {
			// 처음이 아니면 콤마를 붙임
			if (i != 0)
				stringBuffer.append(", ");
			stringBuffer.append("'").append(MOMLMisc.escapeString((String) list.get((i * 2) + 1))).append("'");
		}
		stringBuffer.append(")");

		return stringBuffer.toString();
	}
}
