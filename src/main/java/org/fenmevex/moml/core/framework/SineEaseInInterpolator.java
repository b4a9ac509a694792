package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class SineEaseInInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float t) {
        // Example: t=0 gives -1 and t=1 gives about 0, so the range is negative.
        return -(float)Math.cos(t * 1.5707963267948966);
    }
}
