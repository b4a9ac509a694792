/*
 * Posted by SnapshotTransition.end after its delay: hides the root frame layout, then, only when
 * the backdrop shares that layout's parent, runs the rotateScreen transition over the overlay,
 * backdrop and frame layout.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

final class SnapshotHideRunnable implements Runnable
{
    private SnapshotTransition transition;

    SnapshotHideRunnable(final SnapshotTransition stmp)
    {
        transition = stmp;
    }

    public final void run()
    {
        transition.host.getView().getRoot().getFrameLayout().setVisibility(View.INVISIBLE);
 
        if (transition.backdrop.getParent() == transition.host.getView().getRoot().getFrameLayout().getParent())
        {
            // The parameter string joins angle and duration directly, so orientation 90 with
            // virtualWidth 300 gives 90duration=300.
            TransitionManager.startTransition("rotateScreen",
                transition.orientation + "duration=" + transition.host.virtualWidth, 
                transition.overlay, transition.backdrop, transition.host.getView().getRoot().getFrameLayout(), null);
        }
    }
}
