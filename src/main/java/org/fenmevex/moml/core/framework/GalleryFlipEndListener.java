/*
 * When the toggle animation ends, sets the scroll view's visibility to match the gallery's update
 * flag, then clears the animation. Clearing it drops the fill-after transform, so the strip's
 * final state comes from visibility alone.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.animation.Animation;

import org.fenmevex.moml.framework.pub.ui.MOMLUIGallery;

public final class GalleryFlipEndListener implements Animation.AnimationListener {
	
	private MOMLUIGallery gallery = null;
	
	public GalleryFlipEndListener(MOMLUIGallery gallery) {
		super();
		this.gallery = gallery;
	}

	/* (non-Javadoc)
	 * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
	 */
	@Override
	public final void onAnimationEnd(Animation animation) {	
		// The scroll view must be non-null here. A GONE view matches neither branch and stays
		// GONE.
		if (MOMLUIGallery.isUpdateEnabled(gallery) && MOMLUIGallery.getScrollView(gallery).getVisibility() == View.INVISIBLE) {
			MOMLUIGallery.getScrollView(gallery).setVisibility(View.VISIBLE);
		} else if (!MOMLUIGallery.isUpdateEnabled(gallery) && MOMLUIGallery.getScrollView(gallery).getVisibility() == View.VISIBLE) {
			MOMLUIGallery.getScrollView(gallery).setVisibility(View.INVISIBLE);
		}
		
		// Without this, the fill-after end state of the last set would stay applied to the strip.
		MOMLUIGallery.getScrollView(gallery).clearAnimation();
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
