/*
 * Elastic ease-in: progress goes unchanged to the shared elasticIn curve.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class ElasticInInterpolator implements Interpolator {
	public final float getInterpolation(float input) {
		return shape(input);
	}

	private static float shape(float t) {
		return Interpolators.elasticIn(t);
	}
}
