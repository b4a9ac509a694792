package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

/**
 * Circular ease-in; time outside 0..1 makes the square root NaN.
 */
final class CircEaseIn implements Interpolator {
	
    public float getInterpolation(float time) {
            return 1 - (float) Math.sqrt(1 - (time * time));
    };
}
