/*
 * Forwards the end of a slide animation to the callback's onStart, which EffectSession uses to
 * begin its cleanup; start and repeat are ignored.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Animation;

final class SlideListener implements Animation.AnimationListener {
	
	private final AnimationCallback callback;
	
	SlideListener(AnimationCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if(this.callback != null){
    		this.callback.onStart();
    	}
	}

}
