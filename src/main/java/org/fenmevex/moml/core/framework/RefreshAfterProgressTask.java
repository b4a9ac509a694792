/*
 * Runnable that ProgressChromeClient posts after each progress change; it asks the web view's
 * overlay controller to update overlay layout.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.webkit.pub.ui.MOMLUIAgateWebView;

final class RefreshAfterProgressTask implements Runnable {
    private ProgressChromeClient client;

    RefreshAfterProgressTask(ProgressChromeClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        MOMLUIAgateWebView.overlayControllerOf(client.webView).requestLayoutUpdate();
    }
}
