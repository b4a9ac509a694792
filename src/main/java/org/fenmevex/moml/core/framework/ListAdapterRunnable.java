/*
 * Rebuilds a list's adapter when run, and must run on the UI thread because it swaps the ListView
 * adapter.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIList2;

public final class ListAdapterRunnable implements Runnable {
	private MOMLUIList2 list;

	public ListAdapterRunnable(MOMLUIList2 list) {
		this.list = list;
	}

	@Override
	public final void run() {
		// The new adapter is stored on the list before setAdapter, so both point to the same
		// object.
		list.adapter = new MOMLList2Adapter(list);
		list.listView.setAdapter(list.adapter);
		// The views are invalidated before notifyDataSourceChanged runs last.
		list.listView.invalidateViews();
		MOMLUIList2.notifyDataSourceChanged(list);
	}

}
