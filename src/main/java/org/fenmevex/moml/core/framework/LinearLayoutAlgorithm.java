/*
 * Replaces the line split inherited from WrapLayout so that each child goes into the run
 * getOrCreateLine returns for key 0 and child index i. Each child advances the run's end index to
 * its own index and adds its outer width and height to the run.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

public final class LinearLayoutAlgorithm extends WrapLayout {
    public LinearLayoutAlgorithm(MOMLContext context) {
    }

    @Override
    protected final ArrayList splitIntoLines(MOMLUIFrameLayout backLayout) {
        ArrayList lines = null;
        MOMLUIFrameLayout mf = backLayout;
        int count = mf.childViews.size();

        LayoutRun run = null;

        float totWidth = 0;
        float totHeight = 0;

        lines = new ArrayList<LayoutRun>();


        for (int i = 0; i < count; i++) {
            MOMLUIFrameLayout mfChild = (MOMLUIFrameLayout) mf.childViews.get(i);

            int elementKey = 0;
            run = getOrCreateLine(lines, elementKey, i);

            // Bit 0x10000000 of the align option chooses whether outer heights or outer widths are
            // totalled; the run itself always receives both.
            if ((backLayout.getAlignOption() & 0x10000000) == 0x10000000) {
                totHeight = totHeight + getOuterHeight(mfChild);
            } else {
                totWidth = totWidth + getOuterWidth(mfChild);
            }

            run.setEndIndex(i);
            run.addSize(getOuterWidth(mfChild), getOuterHeight(mfChild));
        }

        return lines;
    }

}
