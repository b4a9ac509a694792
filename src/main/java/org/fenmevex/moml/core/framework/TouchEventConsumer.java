/*
 * Touch listener that reports every touch event on the view as handled.
 */
package org.fenmevex.moml.core.framework;

import android.view.MotionEvent;
import android.view.View;

public final class TouchEventConsumer implements View.OnTouchListener {
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		return true;
	}
}
