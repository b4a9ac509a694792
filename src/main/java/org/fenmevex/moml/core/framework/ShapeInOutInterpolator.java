/*
 * Bounce in-out: before the midpoint, bounceIn runs on doubled progress and is halved; after it,
 * bounceOut runs on the second half, halved and raised by 0.5.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class ShapeInOutInterpolator implements Interpolator {
	public final float getInterpolation(float input) {
		return shape(input);
	}

	private static float shape(float t) {
		if(t < 0.5f) {
			float value = Interpolators.bounceIn(2.0f * t);
			return 0.5f * value;
		} else {
			float value = Interpolators.bounceOut(2.0f * (t - 0.5f));
			return 0.5f * value + 0.5f;
		}
	}
}
