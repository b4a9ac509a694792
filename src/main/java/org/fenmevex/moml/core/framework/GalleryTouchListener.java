/*
 * Gives each touch to the base gallery first; its touchEvent result tells whether the gallery is
 * moving. If it is, and the thumbnail strip is VISIBLE with update enabled, the strip is hidden
 * with the lazily built in animation, which moves it 100 px down while fading it out, and the
 * touch is consumed. Otherwise a moving touch asks the parent not to intercept the rest of the
 * gesture, and the base gallery's result is returned.
 */
package org.fenmevex.moml.core.framework;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import org.fenmevex.moml.framework.pub.ui.MOMLUIGallery;

/**
 * Touch listener of MOMLUIGallery. 
 * Passes the touch to the base gallery and, when the base gallery takes it,
 * hides the thumbnail strip if it is visible.
 */
public final class GalleryTouchListener implements View.OnTouchListener {

	private MOMLUIGallery gallery;

	/**
	 * Constructor
	 * @param gallery 
	 */
	public GalleryTouchListener(MOMLUIGallery gallery) {
		super();
		this.gallery = gallery;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// This runs for every event before the strip checks, so the base gallery sees the whole
		// gesture, including the event that hides the strip.
		boolean isMovable = MOMLUIGallery.getBaseGallery(gallery).touchEvent(event);

		if (MOMLUIGallery.getScrollView(gallery) != null && MOMLUIGallery.getScrollView(gallery).getVisibility() == View.VISIBLE && MOMLUIGallery.isUpdateEnabled(gallery) && isMovable) {
			if (MOMLUIGallery.getInAnimation(gallery) == null) {
				MOMLUIGallery.setInAnimation(gallery, new AnimationSet(true));
				TranslateAnimation translate = new TranslateAnimation(0.0f, 0.0f, 0.0f, 100.0f);
				AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
				translate.setDuration(300);
				alpha.setDuration(300);
				MOMLUIGallery.getInAnimation(gallery).setAnimationListener(MOMLUIGallery.getAnimationListener(gallery));
				MOMLUIGallery.getInAnimation(gallery).addAnimation(translate);
				MOMLUIGallery.getInAnimation(gallery).addAnimation(alpha);
				MOMLUIGallery.getInAnimation(gallery).setInterpolator(Interpolators.getInstance().circIn);
			}
			MOMLUIGallery.getInAnimation(gallery).setFillAfter(true);
			// With update cleared, later moving touches skip this branch and go to the
			// disallow-intercept path.
			MOMLUIGallery.setUpdateEnabled(gallery, false);
			if (MOMLUIGallery.getScrollView(gallery).getVisibility() == View.VISIBLE)
				MOMLUIGallery.getScrollView(gallery).startAnimation(MOMLUIGallery.getInAnimation(gallery));
			return true;
		} else {
			if (isMovable)
				gallery.getParent().requestDisallowInterceptTouchEvent(true);
		}
		// Returning false lets touches that don't move the gallery reach the view's own handling.
		return isMovable;
	}

}
