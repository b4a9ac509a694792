/*
 * Touch listener that feeds every event on a host frame layout to a gesture detector whose
 * callbacks are the host's helper object.
 */
package org.fenmevex.moml.core.framework;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class GestureTouchListener implements View.OnTouchListener {
    private AttributedFrameLayout host;
    private GestureDetector gestureDetector;

    GestureTouchListener(AttributedFrameLayout host) {
        this.host = host;
        gestureDetector = new GestureDetector(host.getWindowContext(), host.helper);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Exceptions from gesture handling are printed and swallowed, so touch dispatch still
        // continues.
        try {
            gestureDetector.onTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true, consuming the event, only when the host has no click listener set;
        // otherwise the view's own touch handling still runs.
        return !host.clickListenerSet;
    }
}
