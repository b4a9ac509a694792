package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.CallContext;

/**
 * One function item (CMD, LOOP, INIT, ...) of a MOML document, with its child items. execute only
 * binds the call context the item runs with; MOMLFuncManager runs it.
 */
public class ActionHandler extends MOMLElement {
	/**
	 * Null until execute binds a context.
	 */
	private CallContext callContext;

	public ActionHandler() {
		super();
	}

	public CallContext getCallContext() {
		return callContext;
	}

	/**
	 * Binds the context to this item and to every child item.
	 */
	public void execute(CallContext callContext) {
		this.callContext = callContext;
		// Recurses depth-first. Only ActionHandler children are bound, and other elements are
		// skipped.
		for (int i = 0, size = getItemSize(); i < size; i++) {
			MOMLElement item = getItem(i);
			if (item instanceof ActionHandler) {
				((ActionHandler) item).execute(callContext);
			}
		}
	}
}
