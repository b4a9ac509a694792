/*
 * Exponential ease-in 2^(10(t−1)): about 0.001 at t=0 rather than 0, and 1 at t=1.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class ExpoEaseIn implements Interpolator {
	
    public float getInterpolation(float time) {
            return (float) Math.pow( 2, 10 * (time - 1)) ;
    }

};
