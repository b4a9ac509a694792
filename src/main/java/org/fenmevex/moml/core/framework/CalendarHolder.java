/*
 * Holds one CalendarDateListener reference, set and read through setContent and getContent; it is
 * null until setContent is called.
 */
package org.fenmevex.moml.core.framework;

/**
 * CalendarHolder
 * Data Holder Classes for CalendarModel-View 
 *
 */
public final class CalendarHolder {
	
	private CalendarDateListener content; 
	
	public CalendarHolder() {
		new CalendarModel();
	}

	public CalendarDateListener getContent() {
		return content;
	}

	public void setContent(CalendarDateListener content) {
		this.content = content;
	}	
}
