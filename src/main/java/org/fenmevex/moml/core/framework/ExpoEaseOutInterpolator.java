/*
 * Exponential ease-out 1-2^(-10t): t=0 gives 0, t=0.1 gives 0.5, then it nears 1.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class ExpoEaseOutInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float t) {
        return -1 * (float)(Math.pow(2, -10 * t)) + 1;
    }
}
