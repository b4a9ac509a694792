/*
 * Cubic ease-in-out: t is doubled, then half of t^3 below the midpoint and a mirrored cubic above;
 * t=0.25 gives 0.0625.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class CubicEaseInOutInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float t) {
        t *= 2.0;
        if(t < 1) {
            return 0.5f * t * t * t;
        }

        t -= 2;
        return 0.5f * (t * t * t + 2);
    }
}
