package org.fenmevex.moml.core.framework;

import android.view.animation.Animation;

import org.fenmevex.moml.framework.pub.core.MOMLInterpolationAnimation;

/**
 * This implementation animates the layout change with a 
 * MOMLInterpolationAnimation that blends the old and new layout properties.
 */
class InterpolatedTransition implements Transition
{
    OrientationChanger host;
    private MOMLInterpolationAnimation animation;
    private Animation.AnimationListener listener;

    private InterpolatedTransition(final OrientationChanger stmp)
    {
        host = stmp;
        // One listener is created here and reused for every animation this transition starts.
        listener = new AnimationEndListener(this);
    }

    InterpolatedTransition(final OrientationChanger stmp, byte ignored)
    {
        this(stmp);
    }

    InterpolatedTransition(final OrientationChanger stmp, char ignored)
    {
        this(stmp);
    }

    private void reset()
    {
        host.resizeEnabled = false;
        host.rotateEnabled = false;
    }

    /**
     * Till this time, when the host OrientationChanger object calls this method,
     * we have already specified the logic for how we want to effect the 
     * interpolation process. This method should: finish off the layout model, 
     * and begin the interpolation effect.
     */
    public void end()
    {
        // Relayout runs on every end call, even when no animation follows.
        host.relayout();

        // resizeEnabled set by begin means animation already holds the values captured before this
        // relayout.
        if (host.resizeEnabled)
        {
            host.resizeEnabled = false;
            // rotateEnabled stays set until AnimationEndListener clears it, so begin ignores
            // further events while the animation runs.
            host.rotateEnabled = true;

            animation.initAnimation(host.getContainer(), listener);
            animation.startAnimation();
        }
    }

    /**
     * When this method gets called it is an indication that the OrientationChanger 
     * is about to rebuild the layout. If the host is idle, we create a new 
     * InterpolationAnimation and store the current "state" of the host by collecting 
     * information about the layout. This will be used as the previous state in order 
     * to blend together the new and old properties of the Layout as it transforms.
     * Otherwise the host state is reset.
     */
    public void begin(int newOrientation)
    {
        // Only an idle host (both flags false) captures a new animation. If just one flag is set,
        // both are cleared and nothing animates for this event. If both are set, nothing changes.
        if (!host.rotateEnabled && !host.resizeEnabled)
        {
            animation = new MOMLInterpolationAnimation();
            animation.setOldValues(host.getContainer());
            host.resizeEnabled = true;
        }
        else if (host.resizeEnabled && !host.rotateEnabled)
        {
            reset();
        }
        else if (!host.resizeEnabled && host.rotateEnabled)
        {
            reset();
        }
    }
}
