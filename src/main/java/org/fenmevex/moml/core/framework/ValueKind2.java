/*
 * Selects a ValueValidator pattern by ordinal; MAX only marks the count.
 */
package org.fenmevex.moml.core.framework;

public enum ValueKind2 {
	SIZE, 
	MAX, 
}
