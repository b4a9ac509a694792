/*
 * Shifts progress down by one, cubes it and adds one back, so 0.5 maps to 0.875.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class CubicEaseOutInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) { 
        input -= 1;
        return input * input * input + 1;
    }
}
