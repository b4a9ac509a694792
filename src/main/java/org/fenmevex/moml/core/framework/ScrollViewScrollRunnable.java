package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIScrollView;

/**
 * Fires a scroll view's "onScroll" script with its current offsets scaled by the parent ratios,
 * then clears its pending-scroll state.
 */
public final class ScrollViewScrollRunnable  implements Runnable{
private MOMLUIScrollView scrollView;
	
	public ScrollViewScrollRunnable(MOMLUIScrollView scrollView) {
		this.scrollView = scrollView;
	}
	@Override
	public final void run() {
		// An axis with no scroll view reports 0.
		float x = 0, y = 0;
		if (MOMLUIScrollView.getHorizontalScrollView(scrollView) != null) {
			x = MOMLUIScrollView.getHorizontalScrollView(scrollView).getScrollX();
			// Dividing by the ratio turns pixels into layout units, so a scroll of 300 with a
			// ratio of 1.5 becomes 200.0.
			x = x / scrollView.getParentWidthRatio();
		}
		if (MOMLUIScrollView.getVerticalScrollView(scrollView) != null) {
			y = MOMLUIScrollView.getVerticalScrollView(scrollView).getScrollY();
			y = y/scrollView.getParentHeightRatio();
		}
		String eventBody = scrollView.getAttrValue("onScroll");
		scrollView.fireEventWithScript("onScroll", eventBody, String.valueOf(x), String.valueOf(y));
		// The pending state is cleared only after the script has fired.
		MOMLUIScrollView.clearScrollPending(scrollView); 
	}

}
