/*
 * Quartic in-out on doubled time: 0.5·t^4 for the first half, then 1 − 0.5·(t−2)^4, meeting at
 * 0.5.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class QuartEaseInOut implements Interpolator {
	
    public float getInterpolation(float t) {
        t = t * 2;
        return t<1?0.5f*(t*t*t*t) : (float) (-0.5f * ((t-2)* (t-2)*(t-2)*(t-2) - 2));
}
};
