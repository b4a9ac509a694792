/*
 * Lifts the root container so the focused EditText, plus keyboardMargin pixels, ends above the
 * bottom of the visible window frame once the keyboard is showing. MOMLUIManager.adjustForKeyboard
 * posts it after 300 ms, and it measures everything again when it runs, so positions taken before
 * the keyboard appeared are not reused.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Rect;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;

/**
 * 키보드가 올라온 뒤 실행되어 EditText 가 키보드 위에 놓이도록 root container를 위로 이동시킨다
 */
final class KeyboardShiftTask implements Runnable {
    private final MOMLUIContainer root;
    private final MOMLView momlView;
    private MOMLUIManager uiManager;

    KeyboardShiftTask(final MOMLUIManager uiManager, final MOMLUIContainer root, final MOMLView momlView) {
        this.uiManager = uiManager;
        this.root = root;
        this.momlView = momlView;
    }

    @Override
    public void run() {
        final EditText et = uiManager.getFocusedEditText();
        // Focus and margin are read again because either may have changed during the delay; with
        // no focused EditText or a margin of 0 nothing moves.
        if (null != et && 0 != uiManager.keyboardMargin) {
            int[] loc = new int[2];
            et.getLocationOnScreen(loc);
            int etTop = loc[1];
            int etBottom = etTop + et.getHeight();

            final int topMargin = uiManager.keyboardMargin; // 키보드 윗부분에서 margin 만큼 떨어진 위치에 놓는다

            int[] rootLocation = new int[2];
            root.getLocationOnScreen(rootLocation);
            int rootBottom = rootLocation[1] + root.getHeight();

            Rect r = new Rect();
            momlView.getRootView().getWindowVisibleDisplayFrame(r);

            // The target is capped at the root's own bottom, so the root rises at most until its
            // bottom edge meets the frame. Example: etBottom 1500, margin 20, rootBottom 1800 and
            // r.bottom 1200 give min(1520, 1800) - 1200 = 320.
            int shiftAmount = Math.min(etBottom + topMargin, rootBottom) - r.bottom;
            if (shiftAmount > 0) {
                // The shift is skipped when the root's top already equals -shiftAmount; otherwise
                // topMargin drops by the amount, on top of any shift already applied.
                if (root.getTop() != -shiftAmount) {
                    FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) root.getLayoutParams();
                    lp.topMargin -= shiftAmount;
                    lp.gravity = Gravity.LEFT | Gravity.TOP;
                    root.setLayoutParams(lp);
                }
            }
        }
    }

}
