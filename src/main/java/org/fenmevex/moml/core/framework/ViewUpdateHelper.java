package org.fenmevex.moml.core.framework;

import android.view.View;

import java.util.ArrayList;

/**
 * Image deliveries to layouts: posting to the view's thread when the layout is attached to a window.
 */
final class ViewUpdateHelper {
	private ViewUpdateHelper() {
	}

	/**
	 * The (url, target) record travels with its ImageUpdateRunnable; nothing is kept here.
	 */
	static void register(ArrayList update) {
	}

	static View findAttachedView(AttributedFrameLayout target) {
		// A view without a window token is not attached. Null tells the caller there is nothing to
		// post to.
		return target.getWindowToken() != null ? target : null;
	}

	static void post(View view, Runnable runnable) {
		// The runnable runs later on the view's UI thread, not during this call.
		view.post(runnable);
	}
}
