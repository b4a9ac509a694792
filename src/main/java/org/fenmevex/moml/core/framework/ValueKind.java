/*
 * Kinds of layout value; LayoutManager applies them in the order NUM, SCRIPT, REFERENCE, AUTO.
 */
package org.fenmevex.moml.core.framework;

public enum ValueKind {
    NUM, REFERENCE, SCRIPT, AUTO;
}
