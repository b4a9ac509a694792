/*
 * Runnable that clears the back/forward history of the inner web view of an error-recovery client,
 * posted with a delay.
 */
package org.fenmevex.moml.core.framework;

final class ClearHistoryTask implements Runnable {
    private ErrorRecoveryWebViewClient client;

    ClearHistoryTask(ErrorRecoveryWebViewClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        client.webView.getWebView().clearHistory();
    }
}
