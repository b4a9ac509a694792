/*
 * Places a frame by four values in fixed order: left, top, width and height. Each one is written
 * straight onto the frame, and a value index is the same as its flag index.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

public final class RelativeLayoutAlgorithm extends LayoutAlgorithm {

    @Override
    public final int getStartIndex() {
        return 0;
    }

    @Override
    public final int getEndIndex() {
        return 3;
    }

    @Override
    protected final int mapIndex(int elementIndex) {
        switch (elementIndex) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                break;
        }

        return 0;
    }

    @Override
    protected final void setValue(MOMLUIFrameLayout mf, int kind, float value) {
        if (kind == 0) {
            mf.setMOMLLeft(value);
        } else if (kind == 1) {
            mf.setMOMLTop(value);
        } else if (kind == 2) {
            mf.setMOMLWidth(value);
        } else if (kind == 3) {
            mf.setMOMLHeight(value);
        }
    }

    @Override
    protected final float getEdgeValue(CallContext sc, MOMLUIFrameLayout mf, int algoIndex) {
        return (algoIndex == 0 ? mf.getMOMLLeft(sc) :
                algoIndex == 1 ? mf.getMOMLTop(sc) :
                        algoIndex == 2 ? mf.getMOMLWidth(sc) :
                                algoIndex == 3 ? mf.getMOMLHeight(sc) : 0);
    }
}
