/*
 * Back out-in: the first half is backEaseOut on doubled time, scaled to 0–0.5, and the second half
 * is backEaseIn, shifted into 0.5–1.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class BackEaseOutIn implements Interpolator {
	
    public float getInterpolation(float t) {
            if (t < 0.5f) {
                    return 0.5f*Interpolators.backEaseOut(2*t);
            }
            else {
                    return 0.5f+0.5f*Interpolators.backEaseIn(2*(t-0.5f));
            }
    }
}
