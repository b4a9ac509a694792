/*
 * Quartic ease-out 1-(t-1)^4: t=0.5 gives 0.9375, t=1 gives 1.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class QuartEaseOutInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float t) {
        t--;
        return -(t * t * t * t - 1);
    }
}
