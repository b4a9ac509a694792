/*
 * Spins the container with a RotateAnimation before the layout is rebuilt. begin first runs the
 * inherited begin, which records the old layout values and sets resizeEnabled when the host is
 * idle, and only then attaches the rotation and sets rotateEnabled. The host's own end call is
 * ignored; when the rotation finishes, RotateEndListener and RotateEndRunnable call
 * finishRotation, which runs the inherited end to relayout and start the interpolation.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;

final class RotateTransition extends InterpolatedTransition
{
    private OrientationChanger host2;

    private RotateTransition(final OrientationChanger stmp)
    {
        super(stmp, (byte) 0);
        host2 = stmp;
    }

    RotateTransition(final OrientationChanger stmp, byte ignored)
    {
        this(stmp);
    }

    /** Runs the inherited end step once the rotation animation has finished. */
    void finishRotation()
    {
        super.end();
    }

    private void startRotation(final int newOrientation)
    {
        // By default the container turns from -90 to 0 degrees; the moves 0 to 3 and 1 to 0 flip
        // the start to 90, and any other pair turns from 0 to 90.
        int start = -90;
        int end = 0;

        if (host2.resizeEnabled)
        {
            host2.rotateEnabled = true;

            int xpos = 0;
            int ypos = 0;

            if ((host2.orientation == 0) && (newOrientation == 1))
            {
                // The pivot is in container pixels: for 0 to 1 with width 480 and topOffset 40 it
                // is (240, 200).
                xpos = host2.getContainer().getWidth() / 2;
                ypos = (host2.getContainer().getWidth() / 2) - host2.topOffset;
            }
            else if ((host2.orientation == 0) && (newOrientation == 3))
            {
                xpos = host2.getContainer().getHeight() / 2;
                ypos = host2.getContainer().getHeight() / 2;
                start *= -1;
            }
            else if ((host2.orientation == 1) && (newOrientation == 0))
            {
                // For 1 to 0 with height 800 and topOffset 40, xpos = 840 / 2 = 420 and ypos =
                // (800 - 20) / 2 = 390.
                xpos = ((host2.getContainer().getHeight()) + host2.topOffset) / 2;
                ypos = ((host2.getContainer().getHeight()) - (host2.topOffset / 2)) / 2;
                start *= -1;
            }
            else if ((host2.orientation == 3) && (newOrientation == 0))
            {
                xpos = host2.getContainer().getWidth() / 2;
                ypos = host2.getContainer().getWidth() / 2;
            }
            else
            {
                xpos = host2.getContainer().getWidth() / 2;
                ypos = host2.getContainer().getWidth() / 2;
                start = 0;
                end = 90;
            }

            AnimationSet parentSet = new AnimationSet(true);
            RotateAnimation anim = new RotateAnimation(start, end, xpos, ypos);
            parentSet.setInterpolator(new DecelerateInterpolator());
            parentSet.addAnimation(anim);
            // virtualHeight serves as the duration in milliseconds.
            parentSet.setDuration(host2.virtualHeight);
            anim.setAnimationListener(new RotateEndListener(this));
            host2.getContainer().setAnimation(parentSet);
        }
    }

    /**
     * Empty so the host's end call does nothing; the rebuild waits for finishRotation.
     */
    public final void end(){ }

    public final void begin(int newOrientation)
    {
        super.begin(newOrientation);
        startRotation(newOrientation);
    }
}
