/*
 * Back ease-in-out: the first half runs backEaseIn on doubled time, scaled into 0–0.5, and the
 * second half runs backEaseOut, shifted into 0.5–1.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class BackEaseInOut implements Interpolator {
	
    public float getInterpolation(float time) {
            if (time < 0.5) {
                    return 0.5f*Interpolators.backEaseIn(2*time);
            }
            else {
                    return 0.5f+0.5f*Interpolators.backEaseOut(2*(time-0.5f));
            }
    }
}
