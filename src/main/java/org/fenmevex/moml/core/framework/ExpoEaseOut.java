/*
 * Exponential ease-out 1 − 2^(−10t): 0 at t=0 and about 0.999 at t=1.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class ExpoEaseOut implements Interpolator {
	
    public float getInterpolation(float time) {
            return -(float) Math.pow( 2, -10 * time) + 1 ;
    }

    ;
}
