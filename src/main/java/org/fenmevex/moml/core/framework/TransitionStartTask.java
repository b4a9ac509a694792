/*
 * Runnable that marks the decorator as past its first load when run, so that change can be posted
 * to happen later.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.webkit.pub.ui.TransitionWebViewClientDecorator;

public final class TransitionStartTask implements Runnable {
    public TransitionStartTask(TransitionWebViewClientDecorator decorator) {
        this.decorator = decorator;
    }

    @Override
    public final void run() {
        TransitionWebViewClientDecorator.markNotFirstLoad(decorator);
    }

    private TransitionWebViewClientDecorator decorator;
}
