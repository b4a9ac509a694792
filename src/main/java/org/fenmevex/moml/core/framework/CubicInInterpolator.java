/*
 * Cubic ease-in: progress t maps to t cubed, so 0.5 gives 0.125.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class CubicInInterpolator implements Interpolator {
	public final float getInterpolation(float input) {
		return shape(input);
	}

	private static float shape(float t) {
		return t * t * t;
	}
}
