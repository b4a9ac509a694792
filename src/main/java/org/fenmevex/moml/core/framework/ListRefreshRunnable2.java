/*
 * Runs a MOMLUIList2's "onRefresh" script when posted by ListRefreshListener2, reaching the list
 * through that listener.
 */
package org.fenmevex.moml.core.framework;

final class ListRefreshRunnable2 implements Runnable {
	private ListRefreshListener2 owner;
	ListRefreshRunnable2(ListRefreshListener2 owner) {
		this.owner = owner;
	}
	@Override
	public final void run() {
		// The attribute is read again at run time, so the script in force then is used; the event
		// carries one empty argument.
		String script = owner.list.getAttrValue("onRefresh");
		owner.list.fireEventWithScript("onRefresh", script, "");
	}
}
