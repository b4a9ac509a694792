/*
 * Cubic ease-in-out over 0..1, symmetric about the midpoint at 0.5.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class CubicInOutInterpolator implements Interpolator {
	public final float getInterpolation(float input) {
		return shape(input);
	}

	private static float shape(float t) {
		t *= 2;

		if(t < 1) {
			return 0.5f * t * t * t;
		}

		// Shift the second half to -1..0 so that the curve ends at 1.
		t -= 2.0f;
		return 0.5f * (t * t * t + 2.0f);
	}
}
