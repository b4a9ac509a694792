package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * This implementation makes use of the TransitionManager.startTransition() method. 
 * This transition will cause the rotation to render a snapshot of the top layer 
 * of the current layout. It then runs the "rotateScreen" transition of TransitionManager 
 * and afterwards releases the snapshot once the model has been reconstructed.
 */
final class SnapshotTransition implements Transition
{
    OrientationChanger host;
    FrameLayout overlay;
    ImageView snapshotView;
    String orientation;
    FrameLayout backdrop;
    private int delay;

    private SnapshotTransition(final OrientationChanger stmp)
    {
        host = stmp;
        // Hiding runs delay ms after end, and recycling runs delay + virtualWidth ms after it,
        // e.g. 100 and 600 when virtualWidth is 500.
        delay = 100;
        // The label is "0", "90", "180" or "270". It is later prefixed to the rotateScreen
        // transition parameters.
        orientation = "0";
    }

    SnapshotTransition(final OrientationChanger stmp, byte ignored)
    {
        this(stmp);
    }

    private void reset()
    {
        host.resizeEnabled = false;
        host.rotateEnabled = false;
        
        // overlay and backdrop are created together in begin, so a non-null backdrop means overlay
        // was added to the view.
        if (backdrop != null)
        {
            backdrop.setVisibility(View.INVISIBLE);
            host.getView().removeView(overlay);
        }
    }

    /**
     * When this method is called, the full property layout model has been built for the new
     * device rotation so we can perform additional operations. As the current transition code
     * does not require additional maneuvering before the transition effect can begin, this 
     * method only schedules its arrival by using two Handlers.
     */
    public void end()
    {
        host.relayout();

        // Schedules the snapshot only if begin captured one for this event.
        if ((backdrop != null) && host.resizeEnabled)
        {
            host.resizeEnabled = false;
            host.rotateEnabled = true;

            // Make a couple Handlers to schedule the removal of the screen snapshot when
            // the transition finishes and to do some cleanup.

            Handler h = new Handler();
            h.postDelayed(new SnapshotHideRunnable(this), delay);

            Handler h2 = new Handler();
            h2.postDelayed(new SnapshotRecycleRunnable(this),
                    (delay + host.virtualWidth));
        }
    }

    /**
     * When the device is rotated, this method is called by the host OrientationChanger object
     * in order to indicate the oncoming rebuild of the layout model.
     */
    public void begin(int newOrientation)
    {
        // Same flag state machine as InterpolatedTransition: only an idle host captures a
        // snapshot.
        if (!host.rotateEnabled && !host.resizeEnabled)
        {
            host.resizeEnabled = true;

            int width = host.getView().getWidth();
            int height = host.getView().getHeight();

            FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(
                    (ViewGroup.LayoutParams) host.getView().getLayoutParams());
            l.gravity = Gravity.TOP | Gravity.LEFT;
            int angle = 0;
            orientation = "0";

            // A negative orientation on either side leaves the label at "0".
            if ((host.orientation >= 0) && (newOrientation >= 0))
            {
                // Examples: 0 to 1 and 3 to 0 give "90", 1 to 0 and 0 to 3 give "270", and 0 to 2
                // or 3 to 1 give "180".
                angle = Math.abs(host.orientation - newOrientation);
                
                if (angle == 2)
                    orientation = "180";
                else if ((newOrientation - host.orientation == 1) ||
            		(newOrientation - host.orientation == -3))
                	orientation = "90";
                else if ((newOrientation - host.orientation == -1) ||
                		(newOrientation - host.orientation == 3))
                        orientation = "270";
                else
                    orientation = "0";
            }

            // For quarter turns, width and height are swapped so the snapshot view fits the
            // rotated image.
            if (orientation.equals("90") || orientation.equals("270"))
            {
                l.height = width;
                l.width = height;
            }
            else
            {
                l.height = height;
                l.width = width;
            }

            if (orientation.equals("90"))
                l.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            else if (orientation.equals("270"))
                l.gravity = Gravity.BOTTOM | Gravity.LEFT;

            // Captured before this call adds overlay or backdrop, so those new views are not in
            // the image.
            Bitmap compressedBitmap = TransitionManager.captureView(host.getView(),host.getView().getWidth(),
                    host.getView().getHeight());

            // The overlay fills the host view and is reused on later rotations; after reset
            // removed it, a new one is added.
            if (overlay == null || overlay.getParent() == null)
            {
                overlay = new FrameLayout(host.getView().getContext());

                FrameLayout.LayoutParams e = new FrameLayout.LayoutParams(
                        (ViewGroup.LayoutParams) host.getView().getLayoutParams());
                e.gravity = Gravity.TOP | Gravity.LEFT;
                e.height = ViewGroup.LayoutParams.FILL_PARENT;
                e.width = ViewGroup.LayoutParams.FILL_PARENT;
                host.getView().addView(overlay, e);
            }

            if (backdrop == null)
            {
                backdrop = new FrameLayout(host.getView().getContext());

                FrameLayout.LayoutParams t = new FrameLayout.LayoutParams(
                        (ViewGroup.LayoutParams) host.getView().getLayoutParams());
                t.gravity = Gravity.TOP | Gravity.LEFT;
                t.height = ViewGroup.LayoutParams.FILL_PARENT;
                t.width = ViewGroup.LayoutParams.FILL_PARENT;

                backdrop.setBackgroundColor(Color.BLACK);

                snapshotView = new ImageView(host.getView().getContext());
                backdrop.addView(snapshotView, l);
                host.getView().addView(backdrop, t);
            }
            else
            {
                // Removing and re-adding puts backdrop last among the children, so it draws above
                // the rest.
                host.getView().removeView(backdrop);
                snapshotView.setLayoutParams(l);
                host.getView().addView(backdrop);
                backdrop.setVisibility(View.VISIBLE);
            }

            Matrix matrix = new Matrix();

            if (orientation.equals("90"))
                matrix.postRotate(-90);
            else if (orientation.equals("270"))
                matrix.postRotate(90);
            else if (orientation.equals("180"))
                matrix.postRotate(180);

            // The source rectangle matches the capture size, so the whole snapshot is rotated to
            // match the label.
            Bitmap compressedBitmap2 = Bitmap.createBitmap(compressedBitmap, 0, 0, width, height, matrix, true);

            BitmapDrawable backgroundDrawable = new BitmapDrawable(compressedBitmap2);
            snapshotView.setImageDrawable(backgroundDrawable);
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
