/*
 * Answers a swipe-to-refresh gesture on a MOMLUIList2 by scheduling its "onRefresh" script, only
 * when that attribute is set.
 */
package org.fenmevex.moml.core.framework;

import android.support.v4.widget.SwipeRefreshLayout;

import org.fenmevex.moml.framework.pub.ui.MOMLUIList2;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class ListRefreshListener2 implements SwipeRefreshLayout.OnRefreshListener {
	MOMLUIList2 list;

	public ListRefreshListener2(MOMLUIList2 list) {
		super();
		this.list = list;
	}


	@Override
	public final void onRefresh() {
		// An empty or missing "onRefresh" attribute posts nothing; otherwise ListRefreshRunnable2
		// runs 10 ms later on the list's handler.
		if (MOMLMisc.isNotEmpty(list.getAttrValue("onRefresh"))) {
			list.getHandler().postDelayed(
					new ListRefreshRunnable2(this), 10);
		}
	}
}
