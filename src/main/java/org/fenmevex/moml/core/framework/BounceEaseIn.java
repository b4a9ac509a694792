/*
 * Bounce ease-in that delegates to Interpolators.bounceIn, the time-reflected bounceOut.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class BounceEaseIn implements Interpolator {
	
    public float getInterpolation(float time) {
            return Interpolators.bounceIn(time);
    }

    ;
}
