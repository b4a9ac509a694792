package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts pending loads. A posted task runs at once while nothing is pending, otherwise it waits
 * until the count falls back to 0. Queued tasks run on the main thread.
 */
public final class BusyCounter {
	private int count = 0;
	private final ArrayList<Runnable> waiting = new ArrayList<Runnable>();

	public synchronized void increment() {
		count++;
	}

	public void decrement() {
		final ArrayList<Runnable> ready;
		synchronized (this) {
			// Guarded so an extra decrement never drives the count below 0.
			if (count > 0) {
				count--;
			}
			if (count != 0 || waiting.isEmpty()) {
				return;
			}
			// Taken and cleared under the lock, then run outside it, so waiting tasks never run
			// while the lock is held.
			ready = new ArrayList<Runnable>(waiting);
			waiting.clear();
		}
		for (final Runnable r : ready) {
			runOnMainThread(r);
		}
	}

	public void post(Runnable r) {
		synchronized (this) {
			if (count != 0) {
				waiting.add(r);
				return;
			}
		}
		runOnMainThread(r);
	}

	private static void runOnMainThread(Runnable r) {
		// On the main thread the task runs inline, before post or decrement returns.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
}
