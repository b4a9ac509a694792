/*
 * Holds the handlers registered for one event name, where each handler is a function name tied to
 * the call context it was registered from. Two registrations count as the same handler only when
 * the function name matches and both contexts belong to the same container or the same document
 * container, so adding again refreshes the context instead of duplicating. Callers iterate over a
 * copy of the list, while add and remove change the live list.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.Iterator;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.ObjectEventFunction;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

public final class EventFunctionList {
	private String name;
	private ArrayList functions;
	
	public EventFunctionList(String name) {
		this.functions = new ArrayList();
		this.name = name;
	}
	
	/**
	 * Contexts match when their parents are the same object, or when both parents resolve to the
	 * same document container, so handlers from different child containers of one document are
	 * treated as one.
	 */
	private static boolean isSameContainer(CallContext call_context1, CallContext call_context2) {
		MOMLUIFrameLayout container1 = call_context1.getParent();
		MOMLUIFrameLayout container2 = call_context2.getParent();
		if (container1 == container2)
			return true;
		
		if (AttributedFrameLayout.findDocumentContainer((MOMLUIFrameLayout)container1) == AttributedFrameLayout.findDocumentContainer((MOMLUIFrameLayout)container2))
				return true;
		
		return false;
	}

	private ObjectEventFunction findFunction(CallContext call_context, String name) {
		Iterator iter = this.functions.iterator();
		while (iter.hasNext()) {
			ObjectEventFunction function = (ObjectEventFunction) iter.next();
			// The first entry matching both name and container wins; entries are kept unique by
			// addFunction, so at most one can match.
			if (function.getFuncName().equals(name) && isSameContainer(call_context, function.getCallContext()))
				return function;
		}

		return null;
	}

	public final void addFunction(CallContext call_context, String functionName) {
		ObjectEventFunction evtListener = findFunction(call_context, functionName);
		if (evtListener == null) {
			evtListener = new ObjectEventFunction(functionName);
			this.functions.add(evtListener);
		}

		// Runs for both new and existing entries, so re-registering from another container of the
		// same document moves the handler to the newest call context.
		evtListener.setCallContext(call_context);
	}

	public final boolean isEmpty() {
		return functions.size() <= 0;
	}

	public final boolean containsFunction(ObjectEventFunction function) {
		// Compares by identity, so an equal but separate ObjectEventFunction is not found.
		for (Iterator iter = functions.iterator(); iter.hasNext();)
			if ((ObjectEventFunction) iter.next() == function)
				return true;

		return false;
	}

	public final ArrayList copyFunctions() {
		// Shallow copy: the list is new but the handler objects are shared, letting callers
		// iterate while handlers are added or removed.
		return (ArrayList) functions.clone();
	}

	public final void removeFunction(CallContext call_context, String functionName) {
		for (Iterator iter = functions.iterator(); iter.hasNext();) {
			ObjectEventFunction evtListener = (ObjectEventFunction) iter.next();
			// Only the first match is removed and the method returns at once.
			if (evtListener.getFuncName().equals(functionName) && isSameContainer(call_context, evtListener.getCallContext())) {
				iter.remove();
				return;
			}
		}
	}

	public final boolean hasFunctions() {
		return functions.size() > 0;
	}

	public final String getName() {
		return name;
	}
}
