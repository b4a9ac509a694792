/*
 * Lets a stream report a name for the source it reads.
 */
package org.fenmevex.moml.core.framework;

public interface NamedStream {
	public String getSourceName();
}
