package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

/**
 * Doubles time so each half maps 0..1 onto a quarter circle, and the halves meet at 0.5.
 */
final class CircEaseInOut implements Interpolator {
	
    public float getInterpolation(float t) {
            t = t * 2;
            return t < 1 ? -0.5f*((float)Math.sqrt(1-t*t)-1) : 0.5f*((float)Math.sqrt(1- (t-2)* (t-2))+1);
    }
}
