/*
 * Tracks, for one loader, every source key that asked for an image, each with a VisibilityTracker
 * holding its size and visibility action. applyBitmap sends one drawable per key back through the
 * owner's updateImage. updateVisibility folds the trackers into current and past show/hide flags,
 * and getMaxSize gives the largest width and height asked for. The first request is added by the
 * constructor, so getRequestCount starts at 1.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Iterator;

/**
 * A state represents the current request state of the view's child target.
 */
public final class ImageRequestState
{
    /* -- Members --------------------------------------------------- */

    private boolean[] stateFlags;
    /**
     * Source key to VisibilityTracker; adding the same key again replaces its tracker.
     */
    private HashMap requestsByKey;
    private ImageLoader owner;

    public ImageRequestState(ImageLoader loader, String name, int[] maxSize, VisibilityAction type)
    {
        // One flag per VisibilityState whose ordinal is below USING_MAX, so only those states can
        // index this array.
        this.stateFlags = new boolean[VisibilityState.USING_MAX.ordinal()];
        this.requestsByKey = new HashMap();
        this.owner = loader;

        this.addRequest(name, maxSize, type);
    }

    public final void applyBitmap(Bitmap bitmap, String url)
    {
        int size = this.requestsByKey.keySet().size();

        if (size > 0)
        {
            // The keys are copied to an array before the loop, so the updates run over a fixed set
            // of keys.
            String[] keys = (String[])this.requestsByKey.keySet().toArray(new String[size]);
            for (int i = 0; i < keys.length; i++)
            {
                String key = keys[i];
                Drawable drawable = null;
                if (bitmap != null)
                {
                    // A fresh drawable is made for every key, using the window context of the
                    // owner's target layout. A null bitmap sends null to each key instead.
                    drawable = ImageWorker.toDrawable(this.owner.getTarget().getTarget().getWindowContext(), bitmap);
                }
                this.owner.updateImage(key, drawable, url);

            }
        }
    }

    /**
     * Current flags are copied into the past flags first, then reset: CUR_SHOW is true when any
     * tracker is showing, and otherwise CUR_HIDE is true. The result is always true.
     */
    public final boolean updateVisibility()
    {
        boolean update = false;
        VisibilityTracker tracker;

        Iterator i = this.requestsByKey.keySet().iterator();
        while (i.hasNext())
        {
            String sKey = (String)i.next();
            tracker = (VisibilityTracker)this.requestsByKey.get(sKey);
            if (tracker != null && tracker.isShowing())
            {
                update = true;
                break;
            }
        }

        this.stateFlags[VisibilityState.PAST_SHOW.ordinal()] = this.stateFlags[VisibilityState.CUR_SHOW.ordinal()];
        this.stateFlags[VisibilityState.PAST_HIDE.ordinal()] = this.stateFlags[VisibilityState.CUR_HIDE.ordinal()];

        if (update)
        {
            this.stateFlags[VisibilityState.CUR_SHOW.ordinal()] = true;
            this.stateFlags[VisibilityState.CUR_HIDE.ordinal()] = false;
        }
        else
        {
            this.stateFlags[VisibilityState.CUR_SHOW.ordinal()] = false;
            this.stateFlags[VisibilityState.CUR_HIDE.ordinal()] = true;
        }

        return true;
    }

    public final boolean removeRequest(String sKey)
    {
        return this.requestsByKey.remove(sKey) != null;
    }

    public final boolean updateType(String key, VisibilityAction type)
    {
        // An unknown key leaves every tracker unchanged, but the flags are still recomputed.
        VisibilityTracker tracker = (VisibilityTracker) this.requestsByKey.get(key);
        if (tracker != null) tracker.setState(type);
        return this.updateVisibility();
    }
    
    /**
     * Always returns false, whether or not the key was new.
     */
    public final boolean addRequest(String sKey, int[] maxSize, VisibilityAction type)
    {
        VisibilityTracker record;
        record = new VisibilityTracker(maxSize, type);
        this.requestsByKey.put(sKey, record);
        return false;
    }

    public final ImageLoader getOwner()
    {
        return this.owner;
    }

    /**
     * Linear scan over the keys with equals, giving the same answer as a key lookup.
     */
    public final boolean hasRequest(String sKey)
    {
        String key;
        Iterator it = this.requestsByKey.keySet().iterator();
        while (it.hasNext())
        {
            key = (String)it.next();
            if (key.equals(sKey)) return true;
        }
        return false;
    }

    public final boolean[] getStateFlags()
    {
        return this.stateFlags;
    }

    /**
     * Width and height are maximised separately. For example, trackers of 100x40 and 60x80 give
     * {100, 80}. An empty map gives {0, 0}.
     */
    public final int[] getMaxSize()
    {
        String sKey;
        Iterator j = this.requestsByKey.keySet().iterator();
        VisibilityTracker record;
        int[] maxSize = new int[2];
        while (j.hasNext())
        {
            sKey = (String)j.next();

            record = (VisibilityTracker)this.requestsByKey.get(sKey);
            if (record != null)
            {
                if (maxSize[0] < record.getWidth()) maxSize[0] = record.getWidth();
                if (maxSize[1] < record.getHeight()) maxSize[1] = record.getHeight();
            }
        }
        return maxSize;
    }

    public final int getRequestCount()
    {
        return this.requestsByKey.size();
    }
}
