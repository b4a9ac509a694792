/*
 * Elastic ease-out computed inline: the ends are pinned to 0 and 1, and between them 2^(-10t)
 * damps a sine of period 0.3 around 1.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class ElasticOutInterpolator implements Interpolator {
	public final float getInterpolation(float input) {
		return shape(input);
	}

	private static float shape(float t) {
		return ((t == 0) ? 0
				: (t == 1) ? 1
						: (float)(Math.pow(2, -10 * t) * Math.sin((t-0.075f)*Math.PI*2/0.3f) + 1));
	}
}
