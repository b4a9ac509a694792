/*
 * Bridges the end of a rotation animation back to RotateTransition: rather than calling
 * finishRotation inside the animation callback, it posts a RotateEndRunnable with zero delay, so
 * the rebuild runs on a later pass of this thread's message loop.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.view.animation.Animation;

final class RotateEndListener implements Animation.AnimationListener
{
    RotateTransition rotation;

    RotateEndListener(final RotateTransition stmp)
    {
        rotation = stmp;
    }

    public final void onAnimationEnd(Animation animation)
    {
        Handler h = new Handler();
        h.postDelayed(new RotateEndRunnable(this), 0);
    }

    /** Unused, does nothing */
    @Override
    public final void onAnimationRepeat(Animation animation){ }

    /** Unused, does nothing */
    @Override
    public final void onAnimationStart(Animation animation){ }
}
