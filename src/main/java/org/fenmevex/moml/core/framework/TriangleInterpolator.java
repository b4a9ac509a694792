/*
 * Rises from 0 to 1 over the first half, then falls back: t=0.25 and t=0.75 both give 0.5.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class TriangleInterpolator implements Interpolator {

    
    public float getInterpolation(float t) {
    	if(t < 0.5){
    		return 2 * t;
    	}
    	return 2 * (1 - t);
    }
}
