/*
 * Seventh-power ease-out (t−1)^7 + 1: t=0.5 gives about 0.992.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class SeptEaseOut implements Interpolator {
	
    public float getInterpolation(float time) {
            float t1 = time-1;
            return  t1 * t1 * t1 * t1 * t1 * t1 * t1 + 1;
    };
}
