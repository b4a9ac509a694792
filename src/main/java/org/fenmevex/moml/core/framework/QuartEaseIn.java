/*
 * Quartic ease-in t^4, flat at the start: t=0.5 gives 0.0625.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class QuartEaseIn implements Interpolator {
	
    public float getInterpolation(float time) {
            return time*time*time*time;
    };
}
