/*
 * A list view that passes every touch it sees during interception to the adapter, and that takes
 * over move events over no row when nested in a scroll view.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;

import org.fenmevex.moml.framework.pub.ui.MOMLUIList;

public final class TouchInterceptListView extends ListView {
	
	private MOMLUIList list;
	
	public TouchInterceptListView(MOMLUIList list, Context context) {
		super(context);
		this.list = list;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent ev) {
		// The adapter sees each event here, before the interception decision, whether or not the
		// list then steals the gesture.
		if(list.adapter != null) { 
			list.adapter.handleTouch(ev);
		}
		// It steals only a MOVE inside a scroll view with no row under the touch; otherwise the
		// default decision applies.
		if((ev.getAction()==MotionEvent.ACTION_MOVE)){ 
			if(MOMLUIList.checkInsideScrollView(list)){
				if(list.findTouchedItem(ev) == null) {
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
