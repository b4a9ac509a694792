/*
 * Runnable that OverlayWebViewClient posts one second after a page finishes; it starts layout
 * polling on the web view's overlay controller.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.webkit.pub.ui.MOMLUIAgateWebView;

final class PostLoadTask implements Runnable {
    private OverlayWebViewClient client;

    PostLoadTask(OverlayWebViewClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        MOMLUIAgateWebView.overlayControllerOf(client.webView).startLayoutPolling();
    }
}
