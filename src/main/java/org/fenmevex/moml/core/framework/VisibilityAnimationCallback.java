/*
 * Wraps another animation callback to toggle a view's visibility: the view is shown at the start
 * or hidden at the end, then the delegate, which may be null, runs. bind must be called first,
 * because it supplies the view and the direction.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

public final class VisibilityAnimationCallback implements AnimationCallback {
    private final AnimationCallback delegate;
    private AttributedFrameLayout view;
    private boolean visible;

    public VisibilityAnimationCallback(final AnimationCallback d) {
        delegate = d;
    }

    public final AnimationCallback bind(final AttributedFrameLayout v, final boolean b) {
        view = v;
        visible = b;
        return this;
    }

    public void onStart() {
        if (visible) view.setVisibility(View.VISIBLE);
        AnimationUtils2.unregister(view);
        if (delegate != null) delegate.onStart();
    }

    public void onEnd() {
        if (!visible) view.setVisibility(View.INVISIBLE);
        if (delegate != null) delegate.onEnd();
    }
}
