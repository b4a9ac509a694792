/*
 * Keeps CallSpecs with distinct method names. addEntry merges a spec into an earlier one of the
 * same name, found by setUiFileName's linear search. invokeEntries runs every spec's handlers in
 * insertion order.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.Iterator;

import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.CallContext;

public final class EventRegistry extends MOMLElement {
	public EventRegistry() {
		m_callSpecs = new ArrayList();
	}
	
	public final void addEntry(CallSpec spec) {
		CallSpec existing;
		
		existing = setUiFileName(spec.getMethodName());
		
		if (null == existing) {
			m_callSpecs.add(spec);
		} else {
			existing.merge(spec);
		}
	}
	
	/**
	 * Returns the first spec whose method name equals the argument, or null when none does.
	 */
	public final CallSpec setUiFileName(String uiFileName) {
		CallSpec spec;
		
		for (Iterator iterator = m_callSpecs.iterator(); iterator.hasNext();) {
			spec = (CallSpec) iterator.next();
			
			if (spec.getMethodName().equals(uiFileName)) {
				return spec;
			}
		}
		
		return null;
	}
	
	public final void invokeEntries(CallContext callContext) {
		CallSpec spec;
		
		for (Iterator iter = m_callSpecs.iterator(); iter.hasNext(); spec
				.invokeHandlers(callContext)) {
			spec = (CallSpec) iter.next();
		}
	}
	
	private ArrayList m_callSpecs;
}
