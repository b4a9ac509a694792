/*
 * Triangle curve: rises from 0 to 1 by t=0.5 and falls back to 0, so t=0.75 gives 0.5.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class TriangleInterpolator2 implements Interpolator {
    @Override
    public final float getInterpolation(float t) {
        float result = t < 0.5f ? t * 2f : (1f - t) * 2f;
        return result;
    }
}
