/*
 * Elastic ease-out: progress goes unchanged to the shared elasticOut curve.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class ElasticOutCurveInterpolator implements Interpolator {
	public final float getInterpolation(float input) {
		return shape(input);
	}

	private static float shape(float t) {
		return Interpolators.elasticOut(t);
	}
}
