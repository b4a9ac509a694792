package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

/**
 * Circular ease-out; time outside 0..1 makes the square root NaN.
 */
final class CircEaseOut implements Interpolator {
	
    public float getInterpolation(float time) {
            return (float) Math.sqrt(1 - ((time - 1) * (time - 1)));
    };
}
