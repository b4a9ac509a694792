/*
 * Sixth-power ease-in t^6: t=0.5 gives 0.015625.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class SextEaseIn implements Interpolator {
	
    public float getInterpolation(float time) {
            return time*time*time*time*time*time;
    };
}
