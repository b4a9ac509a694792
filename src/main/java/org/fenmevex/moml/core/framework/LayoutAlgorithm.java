/*
 * Base class for the layout algorithms that LayoutManager drives. A subclass maps a layout value
 * index to a dirty-flag index, writes a resolved value into a frame and reads an edge value back.
 * The static helpers give a frame's outer size, margins included.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

public abstract class LayoutAlgorithm {

    /**
     * Indexed by LayoutType ordinal; LayoutManager.findAlgorithm matches a frame's layout type
     * name against these strings.
     */
    public static final String[] algorithmNames = {"relative", "linear", "flow"};

    protected abstract int getStartIndex();
    protected abstract int getEndIndex();
    protected abstract int mapIndex(int elementIndex);
    protected abstract float getEdgeValue(CallContext sc, MOMLUIFrameLayout mf, int edgeIndex);
    protected abstract void setValue(MOMLUIFrameLayout mf, int kind, float value);

    /**
     * The default reports no extra children; after resolving a frame, LayoutManager marks the
     * descendants of each returned child dirty.
     */
    protected ArrayList getChildrenToLayout(MOMLUIFrameLayout backLayout) {
        return null;
    }


    /**
     * Adds margin indices 0 and 2 to the width and 1 and 3 to the height, so width 100 with
     * margins 5 and 7 gives 112.
     */
    protected static float getOuterWidth(MOMLUIFrameLayout backLayout) {
        CallContext sc = new CallContext(backLayout);
        return (backLayout.getMOMLWidth(sc) + backLayout.getLayoutMargin(0) + backLayout.getLayoutMargin(2));
    }

    protected static float getOuterHeight(MOMLUIFrameLayout backLayout) {
        CallContext sc = new CallContext(backLayout);
        return (backLayout.getMOMLHeight(sc) + backLayout.getLayoutMargin(1) + backLayout.getLayoutMargin(3));
    }


}
