/*
 * Mirrors a square-root curve about the midpoint. Below 0.5 it returns sqrt(2x)/2 and above it
 * returns 1 - sqrt(2 - 2x)/2, and both meet at 0.5.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class CircEaseInOutInterpolator2 implements Interpolator {
    @Override
    public float getInterpolation(float input) { 
		return (float)(input < 0.5 ? Math.sqrt(input * 2) / 2 : 1 - (float) Math.sqrt(2 - input * 2) / 2);
    }
}
