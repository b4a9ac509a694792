/*
 * Side names in the same order as LayoutManager.sideKeywords, followed by MAX.
 */
package org.fenmevex.moml.core.framework;

public enum EdgeSide {
    LEFT, RIGHT, BOTTOM, FILL, MAX;
}
