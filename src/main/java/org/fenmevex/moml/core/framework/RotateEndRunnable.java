/*
 * Runnable posted by RotateEndListener; it calls finishRotation on the listener's
 * RotateTransition, which rebuilds the layout.
 */
package org.fenmevex.moml.core.framework;

final class RotateEndRunnable implements Runnable
{
    private RotateEndListener listener;

    RotateEndRunnable(final RotateEndListener stmp)
    {
        listener = stmp;
    }

    public final void run()
    {
        listener.rotation.finishRotation();
    }
}
