/*
 * Bounce-out curve built from four arcs of 8·t², with time first stretched by 1.1226; the later
 * arcs rest at 0.7, 0.9 and 0.95.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class BounceEaseOut implements Interpolator {
	
    private static float bounce(float time) {
			return time * time * 8;
		}

    public float getInterpolation(float t) {
            // For example, t=1 becomes 1.1226 and falls in the last branch, where 8·(0.0791)² +
            // 0.95 gives 1.0.
            t *= 1.1226f;
            if (t < 0.3535f) {
                    return bounce(t);
            } else if (t < 0.7408f) {
                    return bounce(t - 0.54719f) + 0.7f;
            } else if (t < 0.9644f) {
                    return bounce(t - 0.8526f) + 0.9f;
            } else {
                    return bounce(t - 1.0435f) + 0.95f;
            }
    }
}
