/*
 * State list drawable whose padding is always set from the rectangle given at construction and
 * always reported as present.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;

final class RectPaddingStateDrawable extends StateListDrawable {

	private final Rect bounds;
	
	RectPaddingStateDrawable(Rect b) {
		this.bounds = b;
	}
	
	public final boolean getPadding(Rect padding) {
		padding.set(bounds);
		return true;
	}

}
