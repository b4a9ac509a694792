package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.Iterator;

/** A group of callbacks identified by a key.
 */
public final class CallbackGroup
{
    /* -- Members --------------------------------------------------- */

    /** Keeps set of callbacks in the group */
    private ArrayList callbacks;
    /** Name key of the group */
    private String key;
    /** Retained flag of the group. */
    private boolean retained;

    /* -- Constructor ----------------------------------------------- */

    /**
     * Constructor.
     */
    public CallbackGroup(String key, boolean retained)
    {
        this.callbacks = new ArrayList();
        this.key = key;
        this.retained = retained;
    }

    /* -- Public instance methods ----------------------------------- */

    /**
     * Removes the target from every callback and discards
     * callbacks that are no longer used.
     */
    public final void refreshCallbacks(ImageTarget target)
    {
        // Caches that no longer hold any entry after the target is removed are dropped from the
        // group.
        BitmapCache c;
        synchronized (this.callbacks)
        {
            Iterator j = this.callbacks.iterator();
            while (j.hasNext())
            {
                c = (BitmapCache) j.next();

                c.removeKey(target);
                if (c.releaseIfUnused()) j.remove();
            }
        }
    }

    public final void notifyUpdate(ImageTarget target, String sKey)
    {

        synchronized (this.callbacks)
        {
            BitmapCache c;
            Iterator j = this.callbacks.iterator();
            while (j.hasNext())
            {
                c = (BitmapCache) j.next();
                c.releaseEntry(target, sKey);
                if (c.releaseIfUnused()) j.remove();
            }
        }
    }

    public final void notifyWithType(ImageTarget target, String sKey, VisibilityAction type)
    {
        synchronized (this.callbacks)
        {
            Iterator j = this.callbacks.iterator();
            while (j.hasNext())
            {
                BitmapCache c = (BitmapCache) j.next();
                c.changeState(target, sKey, type);
            }
        }
    }

    public final void addCallback(BitmapCache callback)
    {
        synchronized (this.callbacks)
        {
            this.callbacks.add(callback);
        }
    }

    /**
     * Finds specified callback from this group's callbacks.
     */
    public final BitmapCache findCallback(ImageTarget target, String source)
    {
        synchronized (this.callbacks)
        {
            Iterator l = this.callbacks.iterator();

            while (l.hasNext())
            {
                BitmapCache c = (BitmapCache) l.next();

                ImageRequestState entry = c.getEntry(target);
                // A match needs the entry's owner to serve the same target instance and to hold
                // the source key.
                if (entry != null && entry.getOwner().getTarget() == target && entry.hasRequest(source)) return c;
            }
        }
        return null;
    }

    public final void removeCallback(BitmapCache callback)
    {
        synchronized (this.callbacks)
        {
            this.callbacks.remove(callback);
        }
    }

    public final String getKey()
    {
        return this.key;
    }
    /**
     * Returns true if this group is retained.
     */
    public final boolean isRetained()
    {
        return this.retained;
    }

    /**
     * Returns the first callback, or null if there is none.
     */
    public final BitmapCache peekCallback()
    {
        // Unlike the other accessors, this reads without the lock.
        if (this.callbacks.size() <= 0)
        {
            return null;
        }
        else
        {
            return (BitmapCache) this.callbacks.get(0);
        }
    }

    public final int size()
    {
        return ((Integer) this.callbacks.size()).intValue();
    }
}
