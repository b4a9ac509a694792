/*
 * Cubes the progress, so 0.5 maps to 0.125 and motion starts slowly.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class CubicEaseInInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) { 
       return input * input * input;
    }
}
