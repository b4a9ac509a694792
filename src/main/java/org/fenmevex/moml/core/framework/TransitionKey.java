/*
 * Wraps a caller key object; subclasses may override onCancel, which runs on removal by view.
 */
package org.fenmevex.moml.core.framework;

public class TransitionKey {
	
	private Object key;
	
	public TransitionKey(Object key) {
		this.key = key;
	}
	
	public void onCancel() {
		
	}
	
	public final Object getKey() {
		return key;
	}
}
