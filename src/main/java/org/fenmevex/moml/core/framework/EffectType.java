/*
 * Effect kinds whose ordinals index EffectFactory's name table.
 */
package org.fenmevex.moml.core.framework;

public enum EffectType {
	fade,
	slide
}
