/*
 * Layout kinds; their ordinals index the algorithm names and LayoutManager's algorithm table, and
 * MAX gives that table's size.
 */
package org.fenmevex.moml.core.framework;

public enum LayoutType {
    RELATIVE, LINEAR, FLOW, MAX;
}
