/*
 * Back ease-in that delegates to Interpolators.backEaseIn, which dips below 0 before rising to 1.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class BackEaseInInterpolator implements Interpolator {
	
    public float getInterpolation(float t) {
            return Interpolators.backEaseIn(t);
    }
}
