/*
 * Exponential in-out on doubled time: below 1 it is the ease-in power, above 1 the mirrored decay,
 * and both are halved to span roughly 0 to 1.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class ExpoEaseInOut implements Interpolator {
	
    public float getInterpolation(float time) {
            time = time * 2;
            return ((time < 1)
                            ? (float) Math.pow( 2, 10 * (time - 1))
                            : -(float) Math.pow( 2, -10 * (time - 1)) + 2) * 0.5f;
    }

}
