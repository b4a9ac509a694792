/*
 * Quadratic ease-out -t(t-2): t=0.5 gives 0.75, t=1 gives 1.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class QuadEaseOutInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float t) {
        return -t * (t - 2);
    }
}
