/*
 * Decorates a WebViewClient to rebuild overlays around page loads when an overlay controller is
 * given. On page start it stores the URL as the class filter and queues removal of existing
 * overlays. On page finish it removes overlay views, clears named overlays, injects overlay
 * scripts and starts layout polling a second later through PostLoadTask.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.fenmevex.moml.framework.pub.ui.WebViewClientDecorator;
import org.fenmevex.moml.webkit.pub.ui.MOMLUIAgateWebView;
import org.fenmevex.moml.webkit.ui.MOMLWebViewOverlayController;

public final class OverlayWebViewClient extends WebViewClientDecorator {
    public OverlayWebViewClient(MOMLUIAgateWebView webView, WebViewClient client, MOMLWebViewOverlayController controller) {
        super(client);
        this.webView = webView;
        this.overlayController = controller;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        
        // A null controller makes this a plain pass-through decorator.
        if (overlayController != null) {
            overlayController.removeOverlayViews();
            overlayController.getNamedOverlays().clear();
            overlayController.injectOverlayScripts();
            // Polling starts 1000 ms later, on the MOML context's main UI handler.
            webView.getMomlContext().mainUIHandler.postDelayed(new PostLoadTask(this), 1000);
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        
        if (overlayController != null) {
            // OverlayLayoutTask reads this value back through getClassFilter, to stamp new entries
            // and to decide whether a detached overlay may be reattached.
            overlayController.setClassFilter(url);
            overlayController.queueRemoval();
        }
    }

    MOMLUIAgateWebView webView;
    private MOMLWebViewOverlayController overlayController;
}
