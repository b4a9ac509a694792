/*
 * Estimates a MOMLUIList2's vertical scroll position in pixels from the row heights seen so far
 * and passes it to triggerScroll.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;
import android.widget.AbsListView;

import org.fenmevex.moml.framework.pub.ui.MOMLUIList2;

public final class ListScrollListener2 implements AbsListView.OnScrollListener {

	private MOMLUIList2 list;
	
	public ListScrollListener2(MOMLUIList2 list) {
		this.list = list;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		View v = view.getChildAt(0);
		// With no child laid out there is no row to measure, so no scroll is reported.
		if (v == null) {
			return;
		}

		int firstIndex = firstVisibleItem;
		int top = v.getTop();
		int position = -top;
		// Records the first visible row's height under its index; the loop then adds the recorded
		// heights of all rows above it, and unseen rows add nothing. Example: first row 2 at top
		// -30, rows 0 and 1 recorded as 100 and 120, gives 250.
		list.extras.put(firstIndex, v.getHeight());
		for (int i = 0; i < firstIndex; i++) {
			if (list.extras.get(i) != null) {
				position += (Integer) list.extras.get(i);
			}
		}
		MOMLUIList2.triggerScroll(list, position);
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {

	}


}
