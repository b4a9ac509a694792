/*
 * Runnable that starts the fade of a SnapshotWebViewClient's snapshot; onPageFinished posts it
 * after the overlay delay.
 */
package org.fenmevex.moml.core.framework;

final class FadeSnapshotTask implements Runnable {
    private SnapshotWebViewClient client;

    FadeSnapshotTask(SnapshotWebViewClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        client.fadeSnapshot();
    }
}
