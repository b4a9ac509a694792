/*
 * Quintic ease-in t^5: t=0.5 gives 0.03125.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class QuintEaseIn implements Interpolator {
	
    public float getInterpolation(float time) {
            return time*time*time*time*time;
    };
}
