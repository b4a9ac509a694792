/*
 * Moves the root container back to the left/top position given by getAutoFitViewXYWH while keeping
 * its current width and height; MOMLUIManager.autoFitRootContainer posts it with a 100 ms delay.
 */
package org.fenmevex.moml.core.framework;

import android.view.Gravity;
import android.widget.FrameLayout;

import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;

/**
 * 지연 실행되어 root container를 auto fit 위치로 되돌린다
 */
final class AutoFitPositionTask implements Runnable {
    private final MOMLUIContainer root;

    AutoFitPositionTask(final MOMLUIContainer root) {
        this.root = root;
    }

    @Override
    public void run() {
        final int[] res = root.getAutoFitViewXYWH();
        final int x = res[0];
        final int y = res[1];
        final int w = root.getWidth();
        final int h = root.getHeight();

        // New params are built instead of editing the old ones, so a topMargin lowered earlier,
        // for example by KeyboardShiftTask, is discarded.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
        lp.leftMargin = x;
        lp.topMargin = y;
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        root.setLayoutParams(lp);
    }
}
