/*
 * Runs backwards as 1 − t, starting at 1 and ending at 0.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class ReverseLinearInterpolator implements Interpolator {
	
    public float getInterpolation(float time) {
    		return 1- time;
    }
;
}
