/*
 * Runnable that decrements the bound request's busy counter; bind stores the request and returns
 * this for posting.
 */
package org.fenmevex.moml.core.framework;

final class BusyReleaseTask implements Runnable {
	private LoadRequest request;
	public  Runnable bind(LoadRequest request) {
		this.request = request;
		return this;
	}
		
	@Override
	public void run() {
		request.getCoreContext().getBusyCounter().decrement();
	}
}
