/*
 * Claims touches that land on a list row so enclosing views can't intercept the gesture, and first
 * hands each such event to the list's adapter.
 */
package org.fenmevex.moml.core.framework;

import android.view.MotionEvent;
import android.view.View;

import org.fenmevex.moml.framework.pub.ui.MOMLUIList;

public final class ListTouchListener implements View.OnTouchListener {
	private MOMLUIList list;

	public ListTouchListener(MOMLUIList list) {
		this.list = list;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// An empty list, or a point outside every row (pointToPosition below 0), returns false and
		// leaves the event to other handlers.
		if (list.listView.getCount() == 0) {
			return false;
		}
		int position = list.listView.pointToPosition((int) event.getX(), (int) event.getY());
		if (position < 0) {
			return false;
		}
		if (list.adapter != null)
			list.adapter.handleTouch(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Parents are blocked from intercepting from DOWN through MOVE and released again on
			// UP.
			v.getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
			v.getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
		// The view still gets the event itself, and returning true marks it consumed by this
		// listener.
		v.onTouchEvent(event);
		return true;
	}

}
