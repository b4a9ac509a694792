/*
 * Runs a page transition on the decorator's web view unless a navigation is pending, in which case
 * it only clears that flag. It compares the current back/forward index with the last recorded one
 * to pick a direction, stores the new index and URL, and starts an "innerCube" transition through
 * TransitionManager with a TransitionCallback that resets the decorator when done.
 */
package org.fenmevex.moml.core.framework;

import android.webkit.WebBackForwardList;

import org.fenmevex.moml.webkit.pub.ui.TransitionWebViewClientDecorator;

public final class TransitionAnimationTask implements Runnable {
    public TransitionAnimationTask(TransitionWebViewClientDecorator decorator) {
        this.decorator = decorator;
    }

    @Override
    public final void run() {
        String tag = TransitionWebViewClientDecorator.TAG;
        // A pending navigation consumes this run: the flag is cleared and no transition starts.
        if (TransitionWebViewClientDecorator.isNavigationPending(decorator)) {
            String logTag = TransitionWebViewClientDecorator.TAG;
            TransitionWebViewClientDecorator.clearNavigationPending(decorator);
            return;
        }

        String direction = "";
        WebBackForwardList webBackForwardList = TransitionWebViewClientDecorator.webViewOf(decorator).copyBackForwardList();
        int currentIndex = webBackForwardList.getCurrentIndex();
        int lastIndex = TransitionWebViewClientDecorator.getLastIndex(decorator);
        // A lower history index counts as going back; e.g. last index 3 and current 2 set the flag
        // true, while 3 to 4 sets it false.
        TransitionWebViewClientDecorator.setTransitionDone(decorator, currentIndex < lastIndex);
        TransitionWebViewClientDecorator.setLastIndex(decorator, currentIndex);
        TransitionWebViewClientDecorator.setLastUrl(decorator, webBackForwardList.getCurrentItem().getUrl());
        
        // Backward moves use "back|right"; forward moves pass an empty direction.
        if (TransitionWebViewClientDecorator.isTransitionDone(decorator)) {
            direction = "back|right";
        }

        TransitionWebViewClientDecorator.markSnapshotTaken(decorator);
        TransitionManager.startTransition("innerCube", direction, TransitionWebViewClientDecorator.getTransitionFrame(decorator),
                TransitionWebViewClientDecorator.getBackgroundFrame(decorator), TransitionWebViewClientDecorator.webViewOf(decorator), new TransitionCallback(this));
    }

    TransitionWebViewClientDecorator decorator;
}
