/*
 * Sine ease-in-out (1-cos(πt))/2: t=0.5 gives 0.5, t=1 gives 1.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class SineEaseInOutInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float t) {
        return -0.5f * (((float)(Math.cos(3.141592653589793 * t) - 1)));
    }
}
