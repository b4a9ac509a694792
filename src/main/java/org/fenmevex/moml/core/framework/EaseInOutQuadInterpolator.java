/*
 * Doubles progress, then applies a rising parabola to the first half and a falling one to the
 * second; 0.25 gives 0.125 and 0.75 gives 0.875.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class EaseInOutQuadInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) { 
		input *= 2;
		if (input < 1) return 0.5f * input * input ;
		return -0.5f * ((input - 1) * (input - 3) - 1);
    }
}
