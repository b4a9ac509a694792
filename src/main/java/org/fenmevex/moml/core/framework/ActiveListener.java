/*
 * Callback that a fragment invokes, with no arguments, each time it resumes.
 */
package org.fenmevex.moml.core.framework;

public interface ActiveListener {
	public void onActive();
	
}
