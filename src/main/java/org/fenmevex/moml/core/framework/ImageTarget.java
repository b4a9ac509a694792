/*
 * Passes a loaded drawable to its AttributedFrameLayout. It always registers the url and layout
 * pair with ViewUpdateHelper first. A null drawable, or a layout with no attached view found, is
 * applied directly on the calling thread. Otherwise the update is posted to the attached view as
 * an ImageUpdateRunnable.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;

/** Target layout that receives loaded images.
 */
public final class ImageTarget
{
    private AttributedFrameLayout target;

    public ImageTarget(AttributedFrameLayout parent)
    {
        this.target = parent;
    }

    public final AttributedFrameLayout getTarget()
    {
        return this.target;
    }

    public final void updateImage(final String url, Drawable drawable, final String setting)
    {
        ArrayList list = new ArrayList(2);
        list.add(url);
        list.add(this.target);
        ViewUpdateHelper.register(list);
        if (drawable == null)
        {
            this.target.updateImage(url, drawable, setting);
            return;
        }
        
        // Posting through the attached view runs the update on that view's message queue rather
        // than on the caller's thread.
        View viewGroup = ViewUpdateHelper.findAttachedView(this.target);
        if (viewGroup != null)
        {
            ViewUpdateHelper.post(viewGroup, new ImageUpdateRunnable(list).bind(this.target, url, drawable, setting));
        }
        else
        {
            this.target.updateImage(url, drawable, setting);
        }
    }
}
