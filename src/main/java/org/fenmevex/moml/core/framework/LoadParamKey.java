/*
 * Four constants naming load parameters, alongside the keys that LoadParams.readParams reads.
 */
package org.fenmevex.moml.core.framework;

public enum LoadParamKey {

	CMD,
	ONSTART,
	ONFINISH,
	JSPLUGIN
}
