/*
 * When an animation ends, removes the background drawable from the gallery's previous-preview
 * view, if the gallery has one; animation start and repeat do nothing.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Animation;

import org.fenmevex.moml.framework.pub.ui.MOMLUIGallery;

public final class GalleryBackgroundResetListener implements Animation.AnimationListener {
	
	private MOMLUIGallery gallery;

	public GalleryBackgroundResetListener(MOMLUIGallery gallery) {
		super();
		this.gallery = gallery;
	}

	/* (non-Javadoc)
	 * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
	 */
	@Override
	public final void onAnimationEnd(Animation animation) {	
		// The null check lets the listener run on a gallery that has no preview view.
		if (MOMLUIGallery.getPrevPreview(gallery) != null) {
			// A null background leaves the preview view with no drawable, so the preview image is
			// no longer shown behind the gallery.
			MOMLUIGallery.getPrevPreview(gallery).setBackgroundDrawable(null);
		}
	}

	/* (non-Javadoc)
	 * @see android.view.animation.Animation.AnimationListener#onAnimationRepeat(android.view.animation.Animation)
	 */
	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	/* (non-Javadoc)
	 * @see android.view.animation.Animation.AnimationListener#onAnimationStart(android.view.animation.Animation)
	 */
	@Override
	public final void onAnimationStart(Animation animation) {
	}

}
