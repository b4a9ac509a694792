/*
 * Horizontal scroll view that declines to intercept touches over a scrollable area, so nested
 * scrollers receive them, and reports every scroll change to the owning MOMLUIScrollView.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import org.fenmevex.moml.framework.pub.ui.MOMLUIScrollView;

public final class HorizontalScrollViewInterceptor extends HorizontalScrollView {

	private MOMLUIScrollView scrollView;
	
	public HorizontalScrollViewInterceptor(MOMLUIScrollView scrollView, Context context) {
		super(context);
		this.scrollView = scrollView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();

		// Converts the touch point to content coordinates by adding the current scroll offsets.
		// For example, a touch at x 50 with scrollX 200 is checked at 250.
		if (MOMLUIScrollView.getHorizontalScrollView(this.scrollView) != null)
			x += MOMLUIScrollView.getHorizontalScrollView(this.scrollView).getScrollX();
		if (MOMLUIScrollView.getVerticalScrollView(this.scrollView) != null)
			y += MOMLUIScrollView.getVerticalScrollView(this.scrollView).getScrollY();

		if (MOMLUIScrollView.isScrollableAt(this.scrollView,
				MOMLUIScrollView.getWindow(this.scrollView), x, y))
			return false;

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		MOMLUIScrollView.fireScrollEvent(this.scrollView);
	}
	
}
