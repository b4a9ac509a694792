/*
 * Identity curve; Interpolators keeps one shared instance for linear lookups.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class LinearInterpolator implements Interpolator {

    
    public float getInterpolation(float t) {
			return t;
    }
}
