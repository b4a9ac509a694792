/*
 * Covers a page change with a still image. On page start, if the URL has a delay, the inner web
 * view is captured into an ImageView laid over it and the web view is hidden. On page finish,
 * FadeSnapshotTask runs after that delay; fadeSnapshot sets the web view's alpha to 0.03, and
 * RemoveSnapshotTask removes the image 300 ms later and restores the view. snapshotView and
 * overlayDelay are the shared state, reset by RemoveSnapshotTask.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.reflect.Method;

import org.fenmevex.moml.framework.pub.ui.WebViewClientDecorator;
import org.fenmevex.moml.webkit.pub.ui.MOMLUIAgateWebView;

public final class SnapshotWebViewClient extends WebViewClientDecorator {
    
    public SnapshotWebViewClient(MOMLUIAgateWebView webView, WebViewClient client) {
        super(client);
        this.webView = webView;
    }

    // Calls View.setAlpha via reflection; returns false when it is not available.
    static boolean setViewAlpha(View view, float alpha) {
        try {
            // The lookup happens on each call, and any exception while looking up or invoking is
            // swallowed.
            Method m = View.class.getMethod("setAlpha", new Class[] {float.class});
            if (m != null) {
                m.invoke(view, alpha);
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Acts only while a snapshot is shown; the removal runs 300 ms later on the main UI handler.
     */
    public final void fadeSnapshot() {
        if (snapshotView != null) {
            View view = webView.getWebView();
            setViewAlpha(view, 0.03f);
            webView.getMomlContext().mainUIHandler.postDelayed(new RemoveSnapshotTask(this), 300);
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (snapshotView != null) {
            // The fade waits overlayDelay milliseconds after the page finishes.
            webView.getMomlContext().mainUIHandler.postDelayed(new FadeSnapshotTask(this), overlayDelay);
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Keeps the largest delay seen since the last removal; e.g. delays 200 then 500 give 500,
        // and a later 0 still leaves 500.
        overlayDelay = Math.max(overlayDelay, MOMLUIAgateWebView.urlDelayOf(webView, url));

        // A second page start while a snapshot is shown keeps the existing snapshot.
        if (snapshotView == null && overlayDelay > 0) {
            snapshotView = new ImageView(webView.getContext());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.TOP | Gravity.LEFT);
            View innerView = webView.getWebView();
            int innerViewWidth = innerView.getWidth();
            int innerViewHeight = innerView.getHeight();
            
            // Captured at the inner view's current size, before the new page draws.
            Bitmap snapshot = TransitionManager.captureView(innerView, innerViewWidth, innerViewHeight);
            snapshotView.setImageBitmap(snapshot);

            final int innerViewIndex = webView.indexOfChild(innerView);
            // Inserted directly above the inner view and filling the parent, so it covers the web
            // view.
            webView.addView(snapshotView, innerViewIndex + 1, lp);
            
            // Without setAlpha, margins push the view so only its top-left pixel stays in place;
            // e.g. a 480x800 view gets left margin 479 and top margin 799.
            if (!setViewAlpha(innerView, 0.001f)) {
                FrameLayout.LayoutParams lp2;
                lp2 = new FrameLayout.LayoutParams(innerViewWidth, innerViewHeight, Gravity.TOP | Gravity.LEFT);
                lp2.topMargin = innerViewHeight - 1;
                lp2.leftMargin = innerViewWidth - 1;
                innerView.setLayoutParams(lp2);
            }
        }
        
        // The wrapped client is notified only after the snapshot is in place.
        super.onPageStarted(view, url, favicon);
    }

    /**
     * Milliseconds to wait after page finish before fading; while it is 0, no snapshot is taken.
     */
    long overlayDelay;
    ImageView snapshotView;
    MOMLUIAgateWebView webView;
}
