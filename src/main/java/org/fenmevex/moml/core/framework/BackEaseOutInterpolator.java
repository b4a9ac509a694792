/*
 * Back ease-out that delegates to Interpolators.backEaseOut, which overshoots past 1 before
 * settling there.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class BackEaseOutInterpolator implements Interpolator {
	
    public float getInterpolation(float t) {
            return Interpolators.backEaseOut(t);
    }
}
