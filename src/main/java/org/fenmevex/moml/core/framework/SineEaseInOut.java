/*
 * Sine in-out (1 − cos(πt))/2: 0 at t=0, 0.5 at t=0.5 and 1 at t=1.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class SineEaseInOut implements Interpolator {
	
    public float getInterpolation(float time) {
            return  (float) (-0.5 * ((Math.cos(Math.PI * time)) - 1));
    }
}
