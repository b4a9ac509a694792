/*
 * Exponential ease-in-out: t is doubled and two exponential halves are joined; t=0.25 gives
 * 0.015625 and t=0.5 gives 0.5.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class ExpoEaseInOutInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float t) {
        t *= 2f;
        return 0.5f * ((t < 1 ? ((float)(Math.pow(2, 10 * (t - 1)))) : -1 * (float)(Math.pow(2, -10 * (t - 1))) + 2));
    }
}
