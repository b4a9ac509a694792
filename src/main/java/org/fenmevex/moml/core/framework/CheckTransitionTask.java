/*
 * Runnable that, when run, asks the held transition decorator to check its transition effect, so
 * the check can be posted to a handler.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.webkit.pub.ui.TransitionWebViewClientDecorator;

public final class CheckTransitionTask implements Runnable {
    public CheckTransitionTask(TransitionWebViewClientDecorator decorator) {
        this.decorator = decorator;
    }

    @Override
    public final void run() {
        decorator.checkTransitionEffect();
    }

    private TransitionWebViewClientDecorator decorator;
}
