/*
 * Final step of the snapshot sequence: removes the snapshot image from the MOML web view, restores
 * the inner web view and resets the client's snapshot state.
 */
package org.fenmevex.moml.core.framework;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

final class RemoveSnapshotTask implements Runnable {
    private SnapshotWebViewClient client;

    RemoveSnapshotTask(SnapshotWebViewClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        // Once the snapshot is gone, another run does nothing.
        if (client.snapshotView != null) {
            client.webView.removeView(client.snapshotView);
            View view = client.webView.getWebView();
            // Without setAlpha, the layout params from onPageStarted's fallback, which pushed the
            // view almost out of its parent, are replaced by top-left params of its current size
            // with no margins.
            if (!SnapshotWebViewClient.setViewAlpha(view, 1f)) {
                FrameLayout.LayoutParams lp;
                final int w = view.getWidth();
                final int h = view.getHeight();
                lp = new FrameLayout.LayoutParams(w, h, Gravity.TOP | Gravity.LEFT);
                view.setLayoutParams(lp);

                view.setVisibility(View.INVISIBLE);
                view.setVisibility(View.VISIBLE);
            }

            // Resetting overlayDelay to 0 lets the next page start compute its delay afresh.
            client.snapshotView = null;
            client.overlayDelay = 0;
        }
    }
}
