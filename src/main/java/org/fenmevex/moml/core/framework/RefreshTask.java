/*
 * Runnable that LayoutWatchWebView posts when its layout changes; it asks the owning MOML view's
 * overlay controller to update overlay layout.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.webkit.pub.ui.MOMLUIAgateWebView;

final class RefreshTask implements Runnable {
    private LayoutWatchWebView webView;

    RefreshTask(LayoutWatchWebView webView) {
        this.webView = webView;
    }

    @Override
    public final void run() {
        MOMLUIAgateWebView.overlayControllerOf(webView.momlView).requestLayoutUpdate();
    }
}
