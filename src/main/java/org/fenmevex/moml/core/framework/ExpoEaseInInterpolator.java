/*
 * Exponential ease-in 2^(10(t-1)): t=1 gives 1, t=0.5 gives 2^-5 = 0.03125.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class ExpoEaseInInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float t) {
        return ((float)(Math.pow(2, 10 * (t - 1))));
    }
}
