/*
 * Runnable that fires the stored event name on the given control's control member, on whatever
 * thread runs it.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.gl.MOMLUIGLControlNative;

public final class FireEventTask implements Runnable {
	
	public FireEventTask(MOMLUIGLControlNative control, String eventName) {
		m_control = control;
		m_eventName = eventName;
	}
	
	@Override
	public final void run() {
		this.m_control.control.fireEvent(this.m_eventName);
	}
	
	private MOMLUIGLControlNative m_control;
	private final String m_eventName;
}
