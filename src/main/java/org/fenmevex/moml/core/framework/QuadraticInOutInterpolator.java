/*
 * Quadratic ease-in-out: 0.75 doubles to 1.5 and decrements to 0.5, giving -0.5*(0.5*-1.5-1) =
 * 0.875.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class QuadraticInOutInterpolator implements Interpolator {
	public final float getInterpolation(float input) {
		return shape(input);
	}
	private static float shape(float t) {
		if( (t *= 2) < 1) {
			return 0.5f * t * t;
		}
		return -0.5f * ( (--t) * (t-2) - 1 );
	}
}
