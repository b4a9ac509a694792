/*
 * Fades a view in or out over the given duration, then hands the callback to a FadeListener that
 * fires when the animation ends.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

public final class FadeEffect implements Effect {

	public FadeEffect() {
	}

	@Override
	public final void play(View targetView, boolean anim, int duration,
			int direction, AnimationCallback animCallback) {

		AnimationSet anset;
		Animation anim1;
		float fromAlpha = 1.0f;
		float toAlpha = 0.0f;

		// With anim true, the fade runs in from transparent to opaque; false keeps the default
		// fade out from 1 to 0.
		if (anim == true) {
			fromAlpha = 0.0f;
			toAlpha = 1.0f;
		}

		anim1 = new AlphaAnimation(fromAlpha, toAlpha);
		anim1.setDuration(duration);
		anset = new AnimationSet(false);
		anset.addAnimation(anim1);

		anset.setAnimationListener(new FadeListener(animCallback));
		targetView.startAnimation(anset);
	}
}
