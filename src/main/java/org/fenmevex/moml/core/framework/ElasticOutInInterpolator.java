/*
 * Elastic out-in: before the midpoint, elasticOut runs on doubled progress and is halved; after
 * it, elasticIn runs on the second half, halved and raised by 0.5.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class ElasticOutInInterpolator implements Interpolator {
	public final float getInterpolation(float input) {
		return shape(input);
	}

	private static float shape(float t) {
		float value;
		if(t < 0.5f) {
			value = Interpolators.elasticOut(2 * t);
			return 0.5f * value;
		} else {
			value = Interpolators.elasticIn(2 * (t - 0.5f));
			return 0.5f * value + 0.5f;
		}
	}
}
