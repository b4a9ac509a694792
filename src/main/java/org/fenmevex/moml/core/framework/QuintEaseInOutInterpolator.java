/*
 * Quintic ease-in-out: t is doubled, rises as half of t^5, then mirrors; t=0.25 gives 0.015625 and
 * t=0.75 gives 0.984375.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class QuintEaseInOutInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float t) {
        t *= 2f;
        if(t < 1) {
            return 0.5f * t * t * t * t * t;
        }

        t -= 2;
        return 0.5f * (t * t * t * t * t + 2);
    }
}
