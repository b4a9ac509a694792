/*
 * Posted by SnapshotTransition.end at delay plus virtualWidth, after the rotate transition: clears
 * rotateEnabled so the next begin sees an idle host, then frees the snapshot bitmap.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class SnapshotRecycleRunnable implements Runnable
{
    private SnapshotTransition transition;

    SnapshotRecycleRunnable(final SnapshotTransition stmp)
    {
        transition = stmp;
    }

    public final void run()
    {
        transition.host.rotateEnabled = false;

        BitmapDrawable backgroundDrawable = (BitmapDrawable) transition.snapshotView.getDrawable();
        // The drawable is detached before recycling so the ImageView does not draw a recycled
        // bitmap.
        transition.snapshotView.setImageDrawable(null);

        Bitmap oldBitmap = backgroundDrawable.getBitmap();

        if (oldBitmap != null)
            oldBitmap.recycle();
    }
}
