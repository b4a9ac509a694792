/*
 * Does one preload step per run: it trims the queue, takes the entry chosen by findPreloadIndex
 * and fills that row, recording the fill time in lastPreloadTime. It then reschedules, so the
 * queue drains one row per post and an empty queue passes control to the settle pass.
 */
package org.fenmevex.moml.core.framework;

final class PreloadTask implements Runnable {
	
	private LazyListAdapter adapter;
	
	PreloadTask(LazyListAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public final void run() {
		
		// Clears the flag and stops without rescheduling, which ends the preload chain until
		// getView queues another row.
		if(!this.adapter.isReady() || this.adapter.items.size() <= 0) {
			this.adapter.preloadScheduled = false;
			return;
		}
		
		this.adapter.trimPreloadQueue();

		int preloadIndex = this.adapter.findPreloadIndex();
		
		// load the chosen queued item
		if(preloadIndex >= 0 && preloadIndex < this.adapter.preloadQueue.size()) {
			int fillIndex = ((Integer)this.adapter.preloadQueue.get(preloadIndex)).intValue();
			this.adapter.preloadQueue.remove(preloadIndex);
			long start = System.currentTimeMillis();
			this.adapter.fillItem(fillIndex);	
			this.adapter.lastPreloadTime = System.currentTimeMillis()-start;
		}

		// no longer scheduled
		this.adapter.preloadScheduled = false;
		// The flag must be cleared before this call, or schedulePreload would see it still set and
		// return without posting.
		this.adapter.schedulePreload();
	}
	
}
