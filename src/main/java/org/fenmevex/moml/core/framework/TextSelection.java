/*
 * Holds a selected text span with its start and end and an on-screen x,y position.
 */
package org.fenmevex.moml.core.framework;

/**
 * Selection 객체 
 * 
 */
public final class TextSelection {

	// 화면상의 X,Y
	public CharSequence text;
	public int start, end;
	public float x, y;
	
	private TextSelection() {

	}

	public TextSelection(byte ignored) {
		this();
	}

}
