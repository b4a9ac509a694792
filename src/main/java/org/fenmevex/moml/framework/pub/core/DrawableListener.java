package org.fenmevex.moml.framework.pub.core;

import android.graphics.drawable.StateListDrawable;

/** Receives the state drawable built by a MOMLDrawableThread (null when none was built). */
public interface DrawableListener {
	/**
	 * Implementations must accept null, which means no drawable was built.
	 */
	void onStateListDrawable(StateListDrawable drawable);
}
