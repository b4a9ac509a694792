/*
 * Lazily created singleton holding the one Interpolator that chart animations ease through.
 * getInterpolator returns the EaseInOutQuadInterpolator the constructor stores, and it returns the
 * same object on every call.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;

public final class InterpolatorFactory {
    /**
     * Null until the first getInstance call, then kept in this static field for all later calls.
     */
    private static InterpolatorFactory instance;
    private Interpolator interpolator;

    private InterpolatorFactory() {
        super();
        new LinearInterpolator();
        new SineEaseInInterpolator();
        new SineEaseInOutInterpolator();
        new QuadEaseOutInterpolator();
        new AccelerateQuadInterpolator();
        // This is the stored curve, so changing the easing for every chart means changing this
        // assignment.
        this.interpolator = new EaseInOutQuadInterpolator();
        new CircEaseInOutInterpolator2();
        new CubicEaseOutInterpolator();
        new CubicEaseInInterpolator();
        new CubicEaseInOutInterpolator();
        new CircEaseOutInterpolator();
        new CircEaseIn();
        new CircEaseInOutInterpolator();
        new QuartEaseOutInterpolator();
        new QuartEaseInInterpolator();
        new QuartEaseInOutInterpolator();
        new QuintEaseOutInterpolator();
        new QuintEaseInInterpolator();
        new QuintEaseInOutInterpolator();
        new ExpoEaseOutInterpolator();
        new ExpoEaseInInterpolator();
        new ExpoEaseInOutInterpolator();
        new TriangleInterpolator2();
        new BounceInterpolator();
    }

    public static InterpolatorFactory getInstance() {
        if(InterpolatorFactory.instance == null) {
            InterpolatorFactory.instance = new InterpolatorFactory();
        }

        return InterpolatorFactory.instance;
    }

    public final Interpolator getInterpolator() {
        return this.interpolator;
    }
}
