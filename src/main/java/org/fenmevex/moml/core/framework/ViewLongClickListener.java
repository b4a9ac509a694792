/*
 * Handles long clicks on an AttributedFrameLayout: it returns true when the helper reports the
 * event consumed, otherwise it runs the onLongClick script and returns whether MOMLMisc.isTruthy
 * accepts the result.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

import org.fenmevex.moml.framework.util.MOMLMisc;

final class ViewLongClickListener implements View.OnLongClickListener {
	private AttributedFrameLayout view;
	
	ViewLongClickListener(AttributedFrameLayout b) {
		view = b;
	}

	public final boolean onLongClick(View paramView) {
		if (view.helper.isConsumed()) {
			return true;
		}

		boolean ret = true;
		String script = view.getAttrValue("onLongClick");
		String result = view.fireEventWithScript("onLongClick", script);
		if (!MOMLMisc.isTruthy(result)) {
			ret = false;
		}

		return ret; 
	}
}
