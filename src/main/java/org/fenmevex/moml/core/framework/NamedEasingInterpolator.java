/*
 * Sends each progress value, with the easing name fixed at construction, to
 * MOMLMisc.nativeTransitionValue, which computes the curve.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

import org.fenmevex.moml.framework.util.MOMLMisc;

final class NamedEasingInterpolator implements Interpolator {
	private String easing;

	public NamedEasingInterpolator(String easing) {
		this.easing = easing;
	}

	public final float getInterpolation(float input) {
		float t = input;
		return MOMLMisc.nativeTransitionValue(t, easing);
	}
}
