/*
 * Turns gestures on an AttributedFrameLayout into that layout's scripted handlers. A press runs
 * onTouchIn, and a fling past distance and speed limits runs one of four flick handlers. A double
 * tap runs onDoubleClick when its second tap is released. The consumed flag records whether a
 * fling or double-tap handler took the gesture, and it is read through isConsumed. Each new press
 * clears it unless a double tap is still pending, which doubleTapPending tracks.
 */
package org.fenmevex.moml.core.framework;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class MOMLGestureListener extends GestureDetector.SimpleOnGestureListener {
    private AttributedFrameLayout owner;
    private boolean doubleTapPending;
    private boolean consumed;
    
    private MOMLGestureListener(AttributedFrameLayout owner) {
        super();
        this.owner = owner;
    }

    /**
     * The byte argument is ignored; it only selects this package-visible constructor over the
     * private one.
     */
    MOMLGestureListener(AttributedFrameLayout owner, byte unused) {
        this(owner);
    }

    final boolean isConsumed() {
        return consumed;
    }
    
    public final boolean onDown(MotionEvent evt) {
        // A second press inside a double tap keeps the consumed flag that onDoubleTapEvent set.
        if (!doubleTapPending) consumed = false;

        String handler = this.owner.getAttrValue("onTouchIn");
        if (handler != null && handler.length() > 0) this.owner.fireEventWithScript("onTouchIn", handler);
        return true;
    }
    
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        StringBuilder sb = new StringBuilder();
        sb.append("onFling e1:(").append(e1.getX()).append(", ").append(e1.getY()).append(") ");
        sb.append("e2:(").append(e2.getX()).append(", ").append(e2.getY());
        sb.append("velocity:(").append(velocityX).append(", ").append(velocityY).append(")");

        try {
            String eventname = null;
            // Horizontal checks come first, so a diagonal fling that passes both limits counts as
            // left or right. For example, a drag from x 300 to x 150 with velocityX -800 gives 150
            // > 120 and 800 > 200, so it picks onFlickLeft.
            if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) eventname = "onFlickLeft";
            else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) eventname = "onFlickRight";
            else if (e1.getY() - e2.getY() > 120 && Math.abs(velocityY) > 200) eventname = "onFlickUp";
            else if (e2.getY() - e1.getY() > 120 && Math.abs(velocityY) > 200) eventname = "onFlickDown";

            // When no case matches, eventname stays null and is still looked up. Any exception
            // from the lookup or the handler is swallowed so that the base call below still runs.
            String handler = this.owner.getAttrValue(eventname);
            if (handler != null && handler.length() > 0) {
                consumed = true;
                this.owner.runAction(handler);
            }
        } catch (Exception ex) {
        }
        // The base implementation returns false, so whether the fling was handled shows only
        // through isConsumed.
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    public final boolean onDoubleTap(MotionEvent evt) {
        // This only marks the double tap; the handler runs from onDoubleTapEvent when the second
        // tap is released.
        doubleTapPending = true;
        return true;
    }

    public final boolean onDoubleTapEvent(MotionEvent evt) {
        String handler = this.owner.getAttrValue("onDoubleClick");
        if (handler!=null && handler.length()>0) {
            // The down of the second tap marks the gesture consumed before its release fires the
            // script.
            if (evt.getActionMasked() == MotionEvent.ACTION_DOWN) {
                consumed = true;
                doubleTapPending = true;
            }
            if (evt.getActionMasked() == MotionEvent.ACTION_UP) {
                this.consumed = true;
                owner.fireEventWithScript("onDoubleClick", handler);
                doubleTapPending = false;
            }
        } else if (evt.getActionMasked() == MotionEvent.ACTION_UP) {
            doubleTapPending = false;
        }
        
        return super.onDoubleTapEvent(evt);
    }
}
