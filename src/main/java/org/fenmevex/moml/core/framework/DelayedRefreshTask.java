/*
 * Deferred follow-up to LayoutWatchWebView.onDraw: it clears the scheduled flag so a new delayed
 * refresh can be queued, and requests an overlay layout update only if a draw with unchanged size
 * or scale happened since.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.webkit.pub.ui.MOMLUIAgateWebView;

final class DelayedRefreshTask implements Runnable {
    private LayoutWatchWebView webView;

    DelayedRefreshTask(LayoutWatchWebView webView) {
        this.webView = webView;
    }

    @Override
    public final void run() {
        webView.refreshScheduled = false;
        if (webView.pendingRefresh) {
            MOMLUIAgateWebView.overlayControllerOf(webView.momlView).requestLayoutUpdate();
        }
    }
}
