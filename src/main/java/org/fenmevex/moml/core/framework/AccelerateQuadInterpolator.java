/*
 * Squares the animation progress so motion starts slowly and speeds up; an input of 0.5 gives
 * 0.25.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Interpolator;

final class AccelerateQuadInterpolator implements Interpolator {

	@Override
	public float getInterpolation(final float input) {
		return (float)(input * input);
	}

}
