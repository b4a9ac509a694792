/*
 * Runs image loads on a shared set of ten background ImageWorker threads that take requests from
 * this pool. Requests wait in pending after enqueue. takeTask moves the first one whose resource
 * name is not already loading into active, and finishTask removes it and wakes waiting threads, so
 * requests for one name run one at a time. Cancelling drops matching pending requests,
 * decrementing their context's busy counter, and marks matching active ones cancelled. Every
 * instance method synchronizes on the pool, so the request lists are touched only under its lock.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.Iterator;

public final class ImageLoaderPool {
    private static ImageLoaderPool instance;
    private static int threadCount = 10;
    private ArrayList workers = new ArrayList();
    private ArrayList pending = new ArrayList();
    private ArrayList active = new ArrayList();

    private ImageLoaderPool() {
    }

    public static synchronized ImageLoaderPool getInstance() {
        // The lazy creation holds the class lock, so concurrent first calls share one pool.
        if (instance == null) {
            instance = new ImageLoaderPool();
        }

        synchronized (instance) {
            // Workers are started whenever the list does not hold exactly threadCount; after
            // stopAll empties it, the next call starts a fresh ten.
            if (instance.workers.size() != threadCount) {
                for (int i = 0; i < threadCount; ++i) {
                    ImageWorker worker = new ImageWorker(instance);
                    worker.setName("imgCache" + Integer.toString(i));
                    // Priority 1 is Thread.MIN_PRIORITY, the lowest Java thread priority.
                    worker.setPriority(1);
                    worker.start();
                    instance.workers.add(worker);
                }
            }
        }

        return instance;
    }

    private synchronized boolean isRunning(String key) {
        boolean exists = false;
        for (LoadRequest request : (ArrayList<LoadRequest>) this.active) {
            if (request.getResourceName().equals(key)) {
                exists = true;
                break;
            }
        }

        return exists;
    }

    /**
     * Matches the target by identity. Active requests are only flagged, and they stay in active
     * until finishTask.
     */
    private synchronized void cancelActive(ImageTarget loader) {
        for (Iterator iterator = this.active.iterator(); iterator.hasNext();) {
            LoadRequest request = (LoadRequest) iterator.next();
            if (request.getRequester().getTarget() == loader) {
                request.cancel();
            }
        }
    }

    private synchronized void cancelActiveForName(ImageTarget loader, String name) {
        for (Iterator iterator = this.active.iterator(); iterator.hasNext();) {
            LoadRequest request = (LoadRequest) iterator.next();
            if (request.getRequester().getTarget() == loader && request.getPath().equals(name)) {
                request.cancel();
            }
        }
    }

    /**
     * Each dropped request also decrements its context's busy counter.
     */
    private synchronized void removePending(ImageTarget loader) {
        Iterator iterator = this.pending.iterator();

        while (iterator.hasNext()) {
            LoadRequest request = (LoadRequest) iterator.next();
            if (request.getRequester().getTarget().equals(loader)) {
                iterator.remove();
                request.getCoreContext().getBusyCounter().decrement();
            }
        }

    }

    private synchronized void removePendingForName(ImageTarget loader, String name) {
        Iterator iterator = this.pending.iterator();

        while (iterator.hasNext()) {
            LoadRequest request = (LoadRequest) iterator.next();
            if (request.getRequester().getTarget().equals(loader) && request.getPath().equals(name)) {
                iterator.remove();
                request.getCoreContext().getBusyCounter().decrement();
            }
        }

    }

    // Index of the first pending request whose key is not already being loaded.
    private synchronized int indexOfReady() {
        // Returns -1 when pending is empty or every pending name is already active.
        int index = -1;

        if (this.pending.size() <= 0) {
            return -1;
        }

        int i = 0;
        Iterator iterator = this.pending.iterator();

        while (iterator.hasNext()) {
            LoadRequest request = (LoadRequest) iterator.next();
            if (!this.isRunning(request.getResourceName())) {
                index = i;
                break;
            }

            ++i;
        }

        return index;
    }

    public final synchronized void cancelAll(ImageTarget loader) {
        removePending(loader);
        cancelActive(loader);
    }

    public final synchronized void cancelForName(ImageTarget loader, String name) {
        removePendingForName(loader, name);
        cancelActiveForName(loader, name);
    }

    /**
     * notifyAll wakes threads waiting on this pool's monitor so that one can take the new request.
     */
    public final synchronized void enqueue(LoadRequest request) {
        pending.add(request);
        StringBuilder thread = new StringBuilder("thread name : ");
        thread.append(Thread.currentThread().getName());
        notifyAll();
    }

    /**
     * Returns null when nothing is eligible. The chosen request enters active before it leaves
     * pending, all under the pool lock.
     */
    public final synchronized LoadRequest takeTask() {
        LoadRequest request = null;
        int index = indexOfReady();
        if (index != -1) {
            request = (LoadRequest) pending.get(index);
            active.add(request);
            pending.remove(index);
        }

        return request;
    }

    /**
     * Waking waiters matters here too: a request held back because its name was active becomes
     * eligible now.
     */
    public final synchronized void finishTask(LoadRequest request) {
        active.remove(request);
        notifyAll();
    }

    /**
     * Interrupts each worker and removes it from the list; the pending and active requests are
     * left as they are.
     */
    public final synchronized void stopAll() {
        Iterator iterator = workers.iterator();

        while (iterator.hasNext()) {
            ImageWorker worker = (ImageWorker) iterator.next();
            worker.interrupt();
            iterator.remove();
        }
    }
}
