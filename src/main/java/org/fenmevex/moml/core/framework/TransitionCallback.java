/*
 * Listener that TransitionAnimationTask hands to TransitionManager; when the transition finishes,
 * it resets the transition state of that task's decorator.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.webkit.pub.ui.TransitionWebViewClientDecorator;

final class TransitionCallback implements TransitionListener {
    TransitionCallback(TransitionAnimationTask transitionAnimationTask) {
        task = transitionAnimationTask;
    }

    @Override
    public final void onFinished() {
        String logTag = TransitionWebViewClientDecorator.TAG;
        TransitionWebViewClientDecorator.resetTransitionOf(task.decorator);
    }

    private TransitionAnimationTask task;
}
