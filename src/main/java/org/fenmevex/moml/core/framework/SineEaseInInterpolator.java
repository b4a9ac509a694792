package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class SineEaseInInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float t) {
        // Example: t=0 gives 0 and t=1 gives about 1, so the range is 0 to 1.
        return 1.0f - (float)Math.cos(t * 1.5707963267948966);
    }
}
