/*
 * Web view that checks its content height and zoom scale on each draw and asks the owning MOML
 * view's overlay controller to update overlay layout when either changed. A draw with no change
 * sets pendingRefresh and queues at most one DelayedRefreshTask 100 ms later; a changed layout
 * also posts a RefreshTask on the main UI handler.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Canvas;

import org.fenmevex.moml.webkit.pub.ui.AgateWebView;
import org.fenmevex.moml.webkit.pub.ui.MOMLUIAgateWebView;

public final class LayoutWatchWebView extends AgateWebView {
    MOMLUIAgateWebView momlView;
    /**
     * Set when a draw found no size or scale change and cleared by an immediate update;
     * DelayedRefreshTask reads it.
     */
    boolean pendingRefresh;
    /**
     * True while a DelayedRefreshTask is queued, so only one is pending at a time.
     */
    boolean refreshScheduled;
    private int lastContentHeight;
    private float lastScale;

    public LayoutWatchWebView(MOMLUIAgateWebView momlView, Context context) {
        super(context);
        this.momlView = momlView;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int currentContentHeight = getContentHeight();
        float currentScale = getScale();
        
        // Example: height 800 at scale 1.0, then 1200 at 1.0; the height differs, so the update
        // runs now and the new values are stored.
        if (currentContentHeight != lastContentHeight || lastScale != currentScale) {
            lastContentHeight = currentContentHeight;
            lastScale = currentScale;
            MOMLUIAgateWebView.overlayControllerOf(momlView).requestLayoutUpdate();
            pendingRefresh = false;
        } else {
            pendingRefresh = true;
            if (!refreshScheduled) {
                refreshScheduled = true;
                getHandler().postDelayed(new DelayedRefreshTask(this), 100);
            }
        }
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            momlView.getMomlContext().mainUIHandler.post(new RefreshTask(this));
        }
    }
}
