/*
 * Runs the ResultSupplier set by bind, stores its result in results[0], then notifies one thread
 * waiting on the bound lock; bind must precede run.
 */
package org.fenmevex.moml.core.framework;

public final class CallbackRunnable implements Runnable {
	private final Object[] results; 
	private ResultSupplier callback;
	private Object lock;
	
	public CallbackRunnable(Object[] results) {
		this.results = results;
	}
	
	final public Runnable bind(ResultSupplier callback, Object lock) {
		this.callback = callback;
		this.lock = lock;
		return this;
	}
	
	public final void run() {
		results[0] = callback.compute();
		synchronized (lock) {
			lock.notify();
		}
	}
	
}
