package org.fenmevex.moml.core.framework;

import android.view.View;
import android.widget.ListView;

/**
 * Fills one missing item once the list has stopped moving, judged by the touch count and the first
 * child's top.
 */
final class ScrollSettleTask implements Runnable {
	private LazyListAdapter adapter;
	private final int scheduledPosition;
	private final int scheduledTop;
	
	ScrollSettleTask(LazyListAdapter adapter, int scheduledPosition, int scheduledTop) {
		this.adapter = adapter;
		this.scheduledPosition = scheduledPosition;
		this.scheduledTop = scheduledTop;
	}

	@Override
	public final void run() {
		// Cleared first so the rescheduling calls below can post a new task.
		this.adapter.settleScheduled = false;
		
		if(!this.adapter.isReady()) {
			return;
		}
		
		// abort while items are still queued for preloading
		if(this.adapter.preloadQueue.size() > 0) {
			return;
		}
		
		// if touching or touchCount has changed, user may still be scrolling
		if(this.adapter.touching || this.scheduledPosition != this.adapter.touchCount) {
			this.adapter.scheduleSettle();
			return;
		}
		
		ListView lv = this.adapter.listView;
		if(lv == null) {
			return;
		}
		
		// check if scroll occurred
		View view0 = lv.getChildAt(0);
		if(view0 == null) {
			return;
		}
		int top = view0.getTop();
		if(this.scheduledTop != top) {
			this.adapter.scheduleSettle();
			return;
		}
		
		// add missing item
		int fillIndex = this.adapter.findUnloadedPosition();
		if(fillIndex >= 0) {
			this.adapter.fillItem(fillIndex);
			this.adapter.scheduleSettle();
		}
		
	}
	
}
