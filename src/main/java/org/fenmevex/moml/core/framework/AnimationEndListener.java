package org.fenmevex.moml.core.framework;

import android.view.animation.Animation;

/**
 * Simple AnimationListener class, whose sole duty it is to cause the
 * transitional host to leave the rotating state upon the completion
 * of an animation.
 */
final class AnimationEndListener implements Animation.AnimationListener
{
    private InterpolatedTransition transition;

    AnimationEndListener(final InterpolatedTransition stmp)
    {
        transition = stmp;
    }

    public void onAnimationEnd(Animation animation)
    {
        // resizeEnabled was already cleared in end, so this returns the host to idle and the next
        // begin captures a fresh animation.
        transition.host.rotateEnabled = false;
    }

    /** Unused, does nothing */
    public void onAnimationRepeat(Animation animation){ }

    /** Unused, does nothing */
    public void onAnimationStart(Animation animation){ }
}
