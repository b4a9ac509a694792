/*
 * Seventh-power in-out on doubled time: 0.5·t^7, then 0.5·((t−2)^7 + 2), both 0.5 at the midpoint.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class SeptEaseInOut implements Interpolator {
	
    public float getInterpolation(float t) {
            t = t * 2;
            return t<1?0.5f*(t*t*t*t*t*t*t) : 0.5f * ((t-2)*(t-2)*(t-2)*(t-2)*(t-2)*(t-2)*(t-2) + 2);
    }
};
