/*
 * Quadratic ease-in: progress t maps to t squared, so 0.5 gives 0.25.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class QuadraticInInterpolator implements Interpolator {
	public final float getInterpolation(float input) {
		return shape(input);
	}
	private static float shape(float t) {
		return t * t;
	}
}
