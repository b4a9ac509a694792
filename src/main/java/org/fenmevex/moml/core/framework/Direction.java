/*
 * Slide directions; SlideEffect matches its int direction against these ordinals.
 */
package org.fenmevex.moml.core.framework;

public enum Direction {
	
	LEFT,
	RIGHT,
	UP,
	DOWN
	
}
