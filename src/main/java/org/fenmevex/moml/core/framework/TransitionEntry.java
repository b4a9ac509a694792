/*
 * Pairs a registered TransitionKey with the view it belongs to.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

final class TransitionEntry {

	public TransitionEntry(TransitionKey key, View view) {
		this.key = key;
		this.view = view;
	}
	
	public TransitionKey key;
	public View view;
}
