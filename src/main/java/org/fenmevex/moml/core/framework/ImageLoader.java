/*
 * Per-target front end for image loading. load records the newest LoadRequest for each source in
 * tasks and parks an earlier request with a different resolved name in pendingTasks. It then
 * either shows a color url at once as a ColorDrawable or hands the request to the shared
 * ImageLoader2 instance. When an image arrives, updateImage may drop the parked request for that
 * source, then always passes the drawable on to the target. setTarget has to come before load,
 * cancel or clearAll, because they pass this.target on. The alias methods only forward to load,
 * the three-argument loadImage or cancel.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.util.MOMLColor;

/**
 * Image loader instance is in charge of loading images
 * and passing them to its target.
 */

public final class ImageLoader
{
    private ImageTarget target;

    private Handler handler;

    private ArrayList callbacks;

    /**
     * Earlier requests for a source whose resolved name differed from the newer one; they stay
     * here until updateImage or clearAll drops them.
     */
    private HashMap pendingTasks;
    /**
     * Latest LoadRequest for each source key; cancel removes one, and clearAll empties the map.
     */
    private HashMap tasks;

    public ImageLoader()
    {
        this.handler = new Handler();
        this.callbacks = new ArrayList();
        this.pendingTasks = new HashMap();
        this.tasks = new HashMap();
    }

    /**
     * Forgets the parked request for source. A color url never reached ImageLoader2, because load
     * returns before handing it over, so only non-color urls are unregistered there.
     */
    private void removeAndDispatch(String url, String source)
    {
        this.pendingTasks.remove(source);
        if (!MOMLColor.isColor(url))
        {
            ImageLoader2.getInstance().unregisterListener(url, this.target, source);
        }
    }

    /**
     * Each callback releases this target's entry for source. A callback that then reports itself
     * unused leaves its group. Only when that group becomes empty is its loader removed from
     * ImageLoader2 and the callback taken out of this list.
     */
    private void notifyCallbacks(String source)
    {
        Iterator j = this.callbacks.iterator();
        BitmapCache callback;
        CallbackGroup config;

        while (j.hasNext())
        {
            callback = (BitmapCache) j.next();

            callback.releaseEntry(this.target, source);
            if (callback.releaseIfUnused())
            {
                config = callback.getConfig();
                config.removeCallback(callback);
                if (config.size() == 0)
                {
                    /* no callback is left in this config,
                       so its loader is removed as well. */
                    ImageLoader2.getInstance().removeLoader(config.getKey());
                    j.remove();
                }
            }
        }
    }

    public final Handler getHandler()
    {
        return this.handler;
    }

    public final ImageLoader setTarget(ImageTarget target)
    {
        this.target = target;
        return this;
    }

    /**
     * Cancel and clean-up image request(s) from its loader.
     */
    public final void cancel(String source)
    {
        ImageLoader2 loader = ImageLoader2.getInstance();
        // The shared loader is called first, then the callbacks release their entries, and only
        // after that is the task for source forgotten.
        loader.queueRequest(this.target, source);
        this.notifyCallbacks(source);
        this.tasks.remove(source);
    }

    final void updateImage(String source, Drawable drawable, String url)
    {
        LoadRequest task = (LoadRequest) this.tasks.get(source);

        // The parked request is dropped when no task is recorded for source, or when the recorded
        // task names this very url. An image for some other url still reaches the target below.
        if (task == null || task.getResourceName().equals(url))
        {
            LoadRequest pending = (LoadRequest) this.pendingTasks.get(source);
            /* we cancel the previous */
            if (pending != null)
            {
                removeAndDispatch(pending.getResourceName(), pending.getPath());
            }
        }

        this.target.updateImage(source, drawable, url);
    }

    public final void loadImage(String source, String url, String action)
    {
        ImageLoader2 loader = ImageLoader2.getInstance();
        loader.registerListener(this.target, source, url, VisibilityAction.valueOf(action));
    }

    public final void addCallback(BitmapCache callback)
    {
        this.callbacks.add(callback);
    }

    public final void load(MOMLContext context, String url, String source, int width, int height, String configString)
    {
        // With the same resolved name the old task is just replaced below; only a different name
        // moves it to pendingTasks.
        LoadRequest task = (LoadRequest) this.tasks.get(source);
        if (task != null) 
            // A loading request holds its name resolved against the base url (LoadRequest.setLocalPath), so
            // the new url is resolved too before they are compared: a base-relative image asked for again is
            // the same image, and its request is not kept as pending.
            if (!task.getResourceName().equals(context.getResFileManager().calculateResPath(url))) this.pendingTasks.put(source, task);
        task = new LoadRequest(context, url, this, source, width, height, VisibilityAction.valueOf(configString));
        this.tasks.put(source, task);
        int theColor = MOMLColor.parseColor(url);
        // 12246017 marks a url that is not a color
        if (theColor != 12246017)
        {
            // Building the ColorDrawable can throw; the error is then recorded on the context and
            // a null drawable is passed on, so the target is still updated.
            Drawable drawable = null;
            try
            {
                drawable = new ColorDrawable(theColor);
            }
            catch (Exception e)
            {
                context.setError("image.parseColor", "invalid color format", url);
            }
            this.updateImage(source, drawable, url);
            return;
        }

        ImageLoader2.getInstance().load(task);
    }

    /* names the controls use for load, loadImage and cancel */
    public final void loadImage(MOMLContext context, String url, String source, int width, int height, String configString)
    {
        load(context, url, source, width, height, configString);
    }

    public final void requestImage(MOMLContext context, String url, String source, int width, int height, String configString)
    {
        load(context, url, source, width, height, configString);
    }

    public final void showItem(MOMLContext context, String url, String source, int width, int height, String configString)
    {
        load(context, url, source, width, height, configString);
    }

    public final void setImageState(String url, String source, String action)
    {
        loadImage(url, source, action);
    }

    public final void releaseImage(String url, String source, String action)
    {
        loadImage(url, source, action);
    }

    public final void hideItem(String url, String source, String action)
    {
        loadImage(url, source, action);
    }

    public final void removeImage(String source)
    {
        cancel(source);
    }

    public final ImageTarget getTarget()
    {
        return this.target;
    }

    public final void clearAll()
    {
        // ImageLoader2 is asked to cancel and unregister this target only when tasks exist, while
        // pendingTasks is cleared either way; the callbacks list is left untouched.
        if (this.tasks.size() > 0)
        {
            ImageLoader2 loader = ImageLoader2.getInstance();
            loader.cancelQueue(this.target);
            loader = ImageLoader2.getInstance();
            loader.unregisterAll(this.target);
            this.tasks.clear();
        }

        this.pendingTasks.clear();
    }
}
