/*
 * Animation listener that hides its attached button with View.GONE when the animation ends.
 * attachButton must be called first, and it returns the listener for chaining.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;

public final class HideAnimationListener implements Animation.AnimationListener {

	private Button button;

	public Animation.AnimationListener attachButton(Button button) {
		this.button = button;
		return this;
	}

	public void onAnimationEnd(Animation animation) {
		this.button.setVisibility(View.GONE);
	}

	public void onAnimationRepeat(Animation animation) {

	}

	public void onAnimationStart(Animation animation) {

	}
}
