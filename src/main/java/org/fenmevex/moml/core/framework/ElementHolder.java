/*
 * Mutable box for one ComponentElement; overlay lists and the named-overlay map store these
 * holders.
 */
package org.fenmevex.moml.core.framework;

public final class ElementHolder {
    public ComponentElement element;
}
