/*
 * Quadratic ease-out: -t(t-2), so 0.5 gives 0.75 and 1 gives 1.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class QuadraticOutInterpolator implements Interpolator {
	public final float getInterpolation(float input) {
		return shape(input);
	}
	private static float shape(float t) {
		return -t * ( t - 2 );
	}
}
