/*
 * Circular ease-out sqrt(1-(t-1)^2): t=0 gives 0, t=0.5 about 0.87.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class CircEaseOutInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float t) {
        return ((float)Math.sqrt(1 - ((--t) * t)));
    }
}
