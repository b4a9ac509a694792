/*
 * In the "thumbnail" preview style, each click toggles the thumbnail scroll view. The in animation
 * moves the strip 100 px down while fading it out, and the out animation moves it from 100 px
 * below back into place while fading it in. Both sets are built once, stored on the gallery, and
 * given the gallery's animation listener. In any other style the click goes to gallery.onClick.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import org.fenmevex.moml.framework.pub.ui.MOMLUIGallery;

/**
 * Click listener for MOMLUIGallery.
 * If the preview style of MOMLUIGallery is "thumbnail", the click shows or hides the thumbnail strip with an animation;
 * otherwise the click is passed to MOMLUIGallery's onClick() method.
 */
public final class GalleryClickListener implements View.OnClickListener {
	
	private MOMLUIGallery gallery = null;
	
	public GalleryClickListener(MOMLUIGallery gallery) {
		super();
		this.gallery = gallery;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(View v) {
		// equals is called on the style, so the style must be non-null here.
		if (MOMLUIGallery.getPreviewStyle(gallery).equals("thumbnail")) {
			if (MOMLUIGallery.getInAnimation(gallery) == null) {
				// AnimationSet(true) shares its interpolator with its children, so the circIn
				// interpolator set below drives both the translate and the alpha.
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

			if (MOMLUIGallery.getOutAnimation(gallery) == null) {
				MOMLUIGallery.setOutAnimation(gallery, new AnimationSet(true));
				TranslateAnimation translate = new TranslateAnimation(0.0f, 0.0f, 100.0f, 0.0f);
				AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
				translate.setDuration(300);
				alpha.setDuration(300);
				MOMLUIGallery.getOutAnimation(gallery).setAnimationListener(MOMLUIGallery.getAnimationListener(gallery));
				MOMLUIGallery.getOutAnimation(gallery).addAnimation(translate);
				MOMLUIGallery.getOutAnimation(gallery).addAnimation(alpha);
				MOMLUIGallery.getOutAnimation(gallery).setInterpolator(Interpolators.getInstance().circOut);
			}

			// Fill-after keeps each set's end state when it finishes, so the strip stays moved and
			// faded instead of snapping back.
			MOMLUIGallery.getOutAnimation(gallery).setFillAfter(true);
			MOMLUIGallery.getInAnimation(gallery).setFillAfter(true);

			// The strip is hidden when update is enabled or the scroll view is not INVISIBLE,
			// which includes GONE. For example, update false with the strip VISIBLE still takes
			// the hide branch. Otherwise update is set to true and the show animation runs.
			if (MOMLUIGallery.isUpdateEnabled(gallery) || (MOMLUIGallery.getScrollView(gallery) != null && MOMLUIGallery.getScrollView(gallery).getVisibility() != View.INVISIBLE)) {
				MOMLUIGallery.setUpdateEnabled(gallery, false);
				// The flag changes before the null check, so a gallery with no scroll view still
				// toggles its update state on each click.
				if (MOMLUIGallery.getScrollView(gallery) == null) return;
				MOMLUIGallery.getScrollView(gallery).startAnimation(MOMLUIGallery.getInAnimation(gallery));
			} else {
				MOMLUIGallery.setUpdateEnabled(gallery, true);
				if (MOMLUIGallery.getScrollView(gallery) == null) return;
				MOMLUIGallery.getScrollView(gallery).startAnimation(MOMLUIGallery.getOutAnimation(gallery));
			}
			return;
		}
		gallery.onClick(v);
	}

}
