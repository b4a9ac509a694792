package org.fenmevex.moml.core.framework;

import android.graphics.drawable.shapes.RoundRectShape;

/**
 * Round rect shape that is resized with half of the given height.
 */
public final class HalfHeightRoundRectShape extends RoundRectShape {

	/**
	 * Rounded rect drawn at half the height given to it, for example the top half of a view.
	 */
	public HalfHeightRoundRectShape(float[] radii) {
		super(radii, null, null);
	}

	protected final void onResize(float w, float h) {
		super.onResize(w, h / 2);
	}
}
