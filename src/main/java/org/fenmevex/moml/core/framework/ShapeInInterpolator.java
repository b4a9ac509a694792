package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class ShapeInInterpolator implements Interpolator {
	public final float getInterpolation(float input) {
		return shape(input);
	}

	/**
	 * Maps progress 0..1 straight to the shared bounce-in curve.
	 */
	private static float shape(float t) {
		return Interpolators.bounceIn(t);
	}
}
