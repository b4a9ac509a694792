/*
 * Listens to the out animation of a bitmap transition. When that animation starts, the real source
 * view is hidden behind its animated snapshot. When it ends, a TransitionCleanup is posted that
 * reads this object's views, images and listener. setup must be called before the animation
 * starts, because the callbacks use the fields it fills.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

final class TransitionAnimationListener implements Animation.AnimationListener {

	TransitionListener listener;
	
	View container;
	
	View fromView;
	View toView;
	
	ImageView fromImage;
	ImageView toImage;
		
	/**
	 * Returns this, so the listener can be built and filled in one expression, as
	 * runBitmapTransition does.
	 */
	Animation.AnimationListener setup(View from, View to, View container,
			ImageView fromImage, ImageView toImage,
			TransitionListener listener) {
		
		fromView = from;
		toView = to;
		
		this.container = container;
		this.listener = listener;
		
		this.fromImage = fromImage;
		this.toImage = toImage;
		
		return this;
	}
	
    @Override
    public void onAnimationEnd(Animation animation) {
    	// Posting, even with zero delay, runs cleanup after this animation callback returns rather
    	// than inside it; the Handler binds to the calling thread's Looper.
    	Handler uiHandler = new Handler();
		
    	Runnable cleanup = new TransitionCleanup(this);
    	
		uiHandler.postDelayed(cleanup, 0);
    	
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    	// The snapshot now stands in for fromView, so the real view is hidden to avoid showing it
    	// twice.
    	fromView.setVisibility(View.INVISIBLE);
    }
}
