/*
 * Decorates a WebChromeClient so each load-progress change is shown on the MOML web view's
 * progress indicator and then followed by an overlay layout update.
 */
package org.fenmevex.moml.core.framework;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.fenmevex.moml.framework.pub.ui.WebChromeClientDecorator;
import org.fenmevex.moml.webkit.pub.ui.MOMLUIAgateWebView;

public final class ProgressChromeClient extends WebChromeClientDecorator {
    public ProgressChromeClient(MOMLUIAgateWebView webView, WebChromeClient client) {
        super(client);
        this.webView = webView;
    }

    @Override
    public final void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
        webView.getLoadingProgress().setProgress(progress);
        // Posting with zero delay on the main UI handler runs the update after this callback
        // returns rather than inside it.
        webView.getMomlContext().mainUIHandler.postDelayed(new RefreshAfterProgressTask(this), 0);
    }

    MOMLUIAgateWebView webView;
}
