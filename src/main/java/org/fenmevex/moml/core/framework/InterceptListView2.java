/*
 * Keeps a list nested in a scroll view in charge of a drag that moves over no row; in every other
 * case it intercepts touches as an ordinary list does.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;

import org.fenmevex.moml.framework.pub.ui.MOMLUIList2;

public final class InterceptListView2 extends ListView {
	
	private MOMLUIList2 list;
	
	public InterceptListView2(MOMLUIList2 list, Context context) {
		super(context);
		this.list = list;
	}

	/**
	 * Steals the gesture only on ACTION_MOVE, only while checkInsideScrollView holds, and only
	 * when findTouchedItem finds no row under the event.
	 */
	@Override
	public final boolean onInterceptTouchEvent(MotionEvent ev) {
		if((ev.getAction()==MotionEvent.ACTION_MOVE)){ 
			if(MOMLUIList2.checkInsideScrollView(list)){
				if(list.findTouchedItem(ev) == null) {
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
