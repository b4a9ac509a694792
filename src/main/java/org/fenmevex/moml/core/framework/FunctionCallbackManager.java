package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * The INIT items, or the other document-level function items, of one MOML document: bound to the
 * document's container by callAll, run in order by executeAll.
 */
public class FunctionCallbackManager {
	private final MOMLContext momlContext;
	private final ArrayList<ActionHandler> functions = new ArrayList<ActionHandler>();

	public FunctionCallbackManager(MOMLContext momlContext) {
		this.momlContext = momlContext;
	}

	public void addFunction(ActionHandler handler) {
		functions.add(handler);
	}

	/**
	 * Calls execute on each item in the order added.
	 */
	public void callAll(CallContext callContext) {
		for (int i = 0; i < functions.size(); i++) {
			functions.get(i).execute(callContext);
		}
	}

	public void executeAll() {
		// With a null call context, the function manager runs the items in the order added.
		momlContext.getFuncManager().executeFunctionsInOrder(null, functions);
	}
}
