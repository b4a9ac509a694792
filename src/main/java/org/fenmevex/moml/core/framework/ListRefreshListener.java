/*
 * Answers a swipe-to-refresh gesture by scheduling the list's "onRefresh" script, but only when
 * that attribute is set.
 */
package org.fenmevex.moml.core.framework;

import android.support.v4.widget.SwipeRefreshLayout;

import org.fenmevex.moml.framework.pub.ui.MOMLUIList;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class ListRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
	MOMLUIList list;

	public ListRefreshListener(MOMLUIList list) {
		super();
		this.list = list;
	}


	@Override
	public final void onRefresh() {
		// With an empty or missing "onRefresh" attribute nothing is posted, so the gesture fires
		// no script.
		if (MOMLMisc.isNotEmpty(list.getAttrValue("onRefresh"))) {
			// The script runs 10 ms later on the list's handler rather than inside the refresh
			// callback.
			list.getHandler().postDelayed(
					new ListRefreshRunnable(this), 10);
		}
	}
}
