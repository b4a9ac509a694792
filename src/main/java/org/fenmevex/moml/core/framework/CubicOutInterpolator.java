/*
 * Cubic ease-out: (t-1) cubed plus 1, so 0.5 gives 0.875 and 1 gives 1.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class CubicOutInterpolator implements Interpolator {
	public final float getInterpolation(float input) {
		return shape(input);
	}

	private static float shape(float t) {
		t--;
		return t * t * t + 1;
	}
}
