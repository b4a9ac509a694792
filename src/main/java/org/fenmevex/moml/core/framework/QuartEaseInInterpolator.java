/*
 * Quartic ease-in t^4: t=0.5 gives 0.0625, t=1 gives 1.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class QuartEaseInInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float t) {
        return t * t * t * t;
    }
}
