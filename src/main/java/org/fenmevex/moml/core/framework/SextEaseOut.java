/*
 * Sixth-power ease-out 1 − (t−1)^6; the even power needs negation to rise: t=0.5 gives 0.984375.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class SextEaseOut implements Interpolator {
	
    public float getInterpolation(float time) {
            float t1 = time-1;
            return -(t1 * t1 * t1 * t1 * t1 * t1 - 1);
    };
}
