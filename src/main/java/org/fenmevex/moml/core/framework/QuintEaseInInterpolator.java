/*
 * Quintic ease-in t^5: t=0.5 gives 0.03125, t=1 gives 1.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class QuintEaseInInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float t) {
        return t * t * t * t * t;
    }
}
