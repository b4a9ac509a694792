/*
 * Computes 1 − cos(tπ/2), slow at first and fast at the end; Interpolators registers it under
 * sinein.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class SineEaseOut implements Interpolator {
	
    public float getInterpolation(float time) {
            return -(float) Math.cos(time * (Math.PI * 0.5)) + 1;
    }

    ;
}
