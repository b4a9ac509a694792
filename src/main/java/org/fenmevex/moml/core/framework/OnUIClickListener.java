package org.fenmevex.moml.core.framework;

/**
 * Receives the position of the clicked item (a tab bar from its tabs).
 */
public interface OnUIClickListener {
	/**
	 * Despite the name, carries the item's position.
	 */
	void onUIClick(int id);
}
