/*
 * Sixth-power in-out on doubled time: 0.5·t^6, then 1 − 0.5·(t−2)^6, where the even power needs
 * the sign flip.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class SextEaseInOut implements Interpolator {
	
    public float getInterpolation(float t) {
            t = t * 2;
            return t<1?0.5f*(t*t*t*t*t*t) : (float)(-0.5f * ((t-2)*(t-2)*(t-2)*(t-2)*(t-2)*(t-2) - 2));
    }
};
