/*
 * Seventh-power ease-in t^7: t=0.5 gives about 0.0078.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class SeptEaseIn implements Interpolator {
	
    public float getInterpolation(float time) {
            return time*time*time*time*time*time*time;
    };
}
