/*
 * Rebuilds a list's adapter when posted, then signals that its data source changed, in that order.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIList;

public final class ListUpdateRunnable implements Runnable{
	
	private MOMLUIList list;
	
	public ListUpdateRunnable(MOMLUIList list) {
		this.list = list;
	}
	
	@Override
	public final void run() {
		list.createAdapter();
		MOMLUIList.notifyDataSourceChanged(list);
	}
}
