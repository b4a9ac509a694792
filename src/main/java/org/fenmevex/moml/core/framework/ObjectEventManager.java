/*
 * Keeps one EventFunctionList per event name and routes add, remove and lookup requests to it.
 * Function names made only of ASCII letters, digits and underscores are prefixed with "function."
 * first, so a plain name and its prefixed form refer to the same handler. A list is created on
 * first add and dropped once removal empties it.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.Iterator;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.ObjectEventFunction;

public final class ObjectEventManager {
	
	/**
	 * EventFunctionList entries with unique names, searched linearly by findList.
	 */
	private ArrayList lists;
	
	public ObjectEventManager() {
		this.lists = new ArrayList();
	}

	/**
	 * Accepts only ASCII letters, digits and '_'. An empty string passes because the loop never
	 * runs.
	 */
	private static boolean isIdentifier(String value) {
		int length = value.length();
		char c;
		for (int i = 0; i < length; i++) {
			c = value.charAt(i);
			if ((c == '_') || ((c >= '0') && (c <= '9'))
					|| ((c >= 'a') && (c <= 'z'))
					|| ((c >= 'A') && (c <= 'Z'))) {
				continue;
			}
			return false;
		}
		return true;
	}

	private EventFunctionList findList(String name) {
		EventFunctionList list;
		for (Iterator i = this.lists.iterator(); i.hasNext();) {
			list = (EventFunctionList) i.next();
			if (list.getName().equals(name))
				return list;
		}
		return null;
	}

	/**
	 * Returns null for an unknown event name, otherwise a copy the caller may change without
	 * affecting the list.
	 */
	public final ArrayList getFunctions(String name) {
		EventFunctionList list = findList(name);
		if (list != null)
			return list.copyFunctions();
		else
			return null;
	}

	public final void addFunction(CallContext call_context, String name, String functionName) {
		// "onTap" becomes "function.onTap", while "obj.onTap" has a '.', so it is kept as given.
		if (isIdentifier(functionName)) {
			functionName = "function." + functionName;
		}
		EventFunctionList list = findList(name);
		if (list == null) {
			list = new EventFunctionList(name);
			this.lists.add(list);
		}

		list.addFunction(call_context, functionName);
	}

	public final boolean containsFunction(String name, ObjectEventFunction function) {
		EventFunctionList list = findList(name);
		if (list != null)
			return list.containsFunction(function);

		return false;
	}

	public final void removeFunction(CallContext call_context, String name, String functionName) {
		// Uses the same prefix rule as addFunction so the name matches how it was stored.
		if (isIdentifier(functionName))
			functionName = "function." + functionName;
		
		EventFunctionList list = findList(name);
		if (list != null) {
			list.removeFunction(call_context, functionName);
			// Empty lists are removed so hasFunctions and getFunctions treat the event as having
			// no handlers.
			if (list.isEmpty())
				this.lists.remove(list);
		}

	}

	public final boolean hasFunctions(String name) {
		EventFunctionList list = findList(name);
		if (list != null)
			return list.hasFunctions();

		return false;
	}
}
