/*
 * Animation listener whose three callbacks do nothing; AnimationController attaches it to its
 * AnimationSet so set-level events are ignored.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Animation;

final class EmptyAnimationListener implements Animation.AnimationListener {
	public EmptyAnimationListener() {
		return;
	}
	
	@Override
	public final void onAnimationEnd(Animation animation) {
		return;
	}
	
	@Override
	public final void onAnimationRepeat(Animation animation) {
		return;
	}
	
	@Override
	public final void onAnimationStart(Animation animation) {
		return;
	}
}
