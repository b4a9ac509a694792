package org.fenmevex.moml.core.framework;

/**
 * Callback run by CleanupTask after the transition's GL view is gone.
 */
public interface TransitionListener {
    public void onFinished();
}
