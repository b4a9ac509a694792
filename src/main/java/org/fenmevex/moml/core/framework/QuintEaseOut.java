/*
 * Quintic ease-out (t−1)^5 + 1; the odd power rises without negation: t=0.5 gives 0.96875.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class QuintEaseOut implements Interpolator {
	
    public float getInterpolation(float time) {
            float t1 = time-1;
            return  t1 * t1 * t1 * t1 * t1 + 1;
    };
}
