/*
 * Quartic ease-out 1 − (t−1)^4: t=0.5 gives 0.9375.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class QuartEaseOut implements Interpolator {
	
    public float getInterpolation(float time) {
            float t1 = time-1;
            return -(t1 * t1 * t1 * t1 - 1);
    };
}
