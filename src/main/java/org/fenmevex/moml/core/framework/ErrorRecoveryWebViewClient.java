/*
 * Decorates a WebViewClient so that, when a page fails to load, HTML kept in the web view's
 * htmlByKey map under the failing URL is loaded in its place. The other overridden callback passes
 * straight to the wrapped client.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.fenmevex.moml.framework.pub.ui.WebViewClientDecorator;
import org.fenmevex.moml.webkit.pub.ui.MOMLUIAgateWebView;

public final class ErrorRecoveryWebViewClient extends WebViewClientDecorator {
    public ErrorRecoveryWebViewClient(MOMLUIAgateWebView webView, WebViewClient client) {
        super(client);
        this.webView = webView;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        
        // Only URLs with stored HTML are recovered; any other error just reaches the wrapped
        // client.
        String html = (String) webView.htmlByKey.get(failingUrl);
        if (html != null) {
            boolean doLoadData = true;

            // With history available, the view steps back first and the delayed history clear is
            // skipped.
            if (view.canGoBack()) {
                view.goBack();
                doLoadData = false;
            }

            // The base URL drops the first 25 characters of the failing URL, which must be at
            // least that long or substring throws; the failing URL itself becomes the history URL.
            view.loadDataWithBaseURL(failingUrl.substring(25), html, "text/html", "UTF-8", failingUrl);
            // With no history to go back to, a handler on the current thread clears the history
            // 100 ms later.
            if (doLoadData) {
                new Handler().postDelayed(new ClearHistoryTask(this), 100);
            }
        }
    }

    MOMLUIAgateWebView webView;
}
