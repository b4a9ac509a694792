/*
 * Positions of the comma-separated tokens after the colon in an effect spec.
 */
package org.fenmevex.moml.core.framework;

public enum EffectParam {
	duration, direction
}
