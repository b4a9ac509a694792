/*
 * Listener hooks for an animation's start and its end.
 */
package org.fenmevex.moml.core.framework;

public interface AnimationCallback {
	void onStart();
	
	void onEnd();
}
