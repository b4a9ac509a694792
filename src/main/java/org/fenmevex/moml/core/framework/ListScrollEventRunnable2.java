/*
 * Fires a MOMLUIList2's "onScroll" script with its scroll offset scaled by the parent ratios, then
 * clears its pending-scroll state.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIList2;

public final class ListScrollEventRunnable2 implements Runnable{
	
	private final int scrollX;
	private final int scrollY;
	
	private MOMLUIList2 list;
	
	public ListScrollEventRunnable2(MOMLUIList2 list, int x, int y) {
		this.list = list;
		// Only y is stored from the arguments; scrollX is set to 0.
		this.scrollX = 0;
		this.scrollY = y;
	}

	@Override
	public final void run() {
		float x = scrollX / list.getParentWidthRatio();
		// Pixels are divided by the parent ratio, so y 300 with a height ratio of 1.5 is reported
		// as "200.0".
		float y = scrollY / list.getParentHeightRatio();
		
		String eventBody = list.getAttrValue("onScroll");
		list.fireEventWithScript("onScroll", eventBody, 
				String.valueOf(x), String.valueOf(y));
		// The pending state is reset only after the script has fired.
		MOMLUIList2.resetScrollPending(list);
	}	
}
