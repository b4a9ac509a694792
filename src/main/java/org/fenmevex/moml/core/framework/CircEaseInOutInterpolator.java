/*
 * Circular ease-in-out: t is doubled and each half follows a quarter circle, so t=0.25 gives about
 * 0.067, t=0.5 gives 0.5 and t=1 gives 1.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class CircEaseInOutInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float t) {
        t *= 2f;
        if(t < 1) {
            return -0.5f * (((float)Math.sqrt(1 - (t * t))) - 1);
        }

        t -= 2;
        return 0.5f * (((float)Math.sqrt(1 - (t * t))) + 1);
    }
}
