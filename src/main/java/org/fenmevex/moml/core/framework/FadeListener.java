/*
 * Forwards the end of a fade animation to the callback's onStart; start and repeat events are
 * ignored.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Animation;

final class FadeListener implements Animation.AnimationListener {
	
	private final AnimationCallback callback;
	
	FadeListener(AnimationCallback callback) {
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
		// A null callback is allowed and gets no notice.
		if(this.callback != null){
    		this.callback.onStart();
    	}
	}

}
