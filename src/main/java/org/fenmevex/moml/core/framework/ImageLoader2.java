/*
 * Routes image load requests to bitmap holders grouped by resource name. load resolves the local
 * path first. It then either raises the busy counter and queues the request on ImageLoaderPool for
 * a worker, or builds or reuses a BitmapCache at once through prepareHolder and refreshes it if it
 * is visible. Worker results come back through DispatchTask, which calls prepareHolder and
 * deliverBitmap. deliverBitmap and finishBusy post their work to the requester's Handler.
 * DispatchTask also calls prepareHolder, so operations on the loaders map are synchronized on the
 * map.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Iterator;

public final class ImageLoader2 {
	static {
		android.os.Debug.getNativeHeapSize();
	}
	
	private static ImageLoader2 instance;
	/**
	 * Maps a resource name to its CallbackGroup. prepareHolder creates a group, and the unregister
	 * methods drop it once it is empty.
	 */
	private HashMap loaders = new HashMap();
	private ImageLoader2() {
		
	}

	/**
	 * Lazily created singleton; the first call also installs a fresh loaders map.
	 */
	public static ImageLoader2 getInstance() {
		if(instance == null) {
			instance = new ImageLoader2();
			instance.loaders = new HashMap();
		}
		
		return instance;
	}

	public static void deliverBitmap(LoadRequest req, BitmapCache holder, Bitmap bitmap) {
		// Posting makes ResultDeliverer run on the requester's handler thread rather than the
		// caller's.
		req.getRequester().getHandler().post(new ResultDeliverer().bind(holder, bitmap));
	}
	
	public static void finishBusy(LoadRequest req) {		
		req.getRequester().getHandler().post(new BusyReleaseTask().bind(req));			
	}
	
	private CallbackGroup getLoader(String name) {
		synchronized(loaders) {	
			return (CallbackGroup) loaders.get(name);
		}
	}
	
	/**
	 * An existing holder for the same target and local path is only updated, and refreshed if
	 * visible; no download is queued and the busy counter is untouched.
	 */
	private void queueDownload(LoadRequest req) {
		CallbackGroup group = getLoader(req.getResourceName());

		if(group != null) {
			BitmapCache holder = group.findCallback(req.getRequester().getTarget(), req.getLocalPath());

			if(holder != null) {
				holder.changeState(req.getRequester().getTarget(), req.getLocalPath(), req.getAction());
				if(holder.isVisible()) {
					holder.refreshBitmaps(holder.tryLoad(),req.getRequester().getTarget(),holder.getBitmap());
				}
				
				return;
			}
		}
		
		// The worker and DispatchTask post finishBusy to balance this increment.
		req.getCoreContext().getBusyCounter().increment();
		ImageLoaderPool.getInstance().enqueue(req);
	}
	

	public final void removeLoader(String name) {
		synchronized(loaders) {
			loaders.remove(name);
		}
	}
	
	public final void registerListener(ImageTarget target, String name, String localPath, VisibilityAction action) {
		CallbackGroup group = getLoader(name);

		if(group != null) {
			group.notifyWithType(target, localPath, action);	
		}
	}
	
	public final void unregisterListener(String name, ImageTarget target, String localPath) {
		synchronized(loaders) {
			Iterator i = loaders.values().iterator();
			while(i.hasNext()) {
				CallbackGroup group = (CallbackGroup) i.next();

				// Only the first group whose key equals name is handled. A group left with size 0
				// is removed, so a later load of that name starts a new group.
				if(!group.getKey().equals(name)) {
					continue;
				}

				group.notifyUpdate(target, localPath);

				if(group.size() == 0) {
					i.remove();
				}
				break;
			}
		}
	}

	public final void unregisterAll(ImageTarget target) {
		synchronized(loaders) {
			for(Iterator i = loaders.values().iterator(); i.hasNext(); ) {
				CallbackGroup group = (CallbackGroup) i.next();
				group.refreshCallbacks(target);
				if(group.size() == 0) {
					i.remove();
				}
			}
		}
	}

	public final void load(LoadRequest req) {
		// The local path must be set before queueDownload or prepareHolder, since both read it.
		String localPath = req.getCoreContext().getResFileManager().calculateResPath(req.getResourceName());
		req.setLocalPath(localPath);
		
		if(req.getCoreContext().getResFileManager().isNetworkDownloadNeeded(req.getResourceName())) {
			queueDownload(req);
		} else {
			BitmapCache holder = prepareHolder(req);

			if(holder.isVisible()) {
				holder.refreshBitmaps(holder.tryLoad(),req.getRequester().getTarget(),holder.getBitmap());
			}
		}
	}
	
	public final BitmapCache prepareHolder(LoadRequest req) {
		synchronized(loaders) {
			boolean isDirect = req.getCoreContext().getResFileManager().isRealTimeResouce(req.getResourceName());
			CallbackGroup group = getLoader(req.getResourceName());

			if(group == null) {
				group = new CallbackGroup(req.getResourceName(), isDirect);
				loaders.put(req.getResourceName(), group);
			} 

			// real-time resources never reuse an existing holder
			BitmapCache holder = isDirect ? null : group.peekCallback();
			if(holder == null) {
				holder = new BitmapCache(req.getCoreContext(), group);
				group.addCallback(holder);
			}

			// Every call adds its requester, path, action and requested size to the holder, even
			// when the holder is reused.
			holder.addRequest(req.getRequester(), req.getLocalPath(), req.getAction(), req.getRequestWidth(), req.getRequestHeight());
			
			return holder;
		}
	}
	
	/**
	 * Delegates to the pool's cancelForName for this target and name. These two methods lock the
	 * ImageLoader2 instance, not the loaders map.
	 */
	public synchronized final void queueRequest(ImageTarget target, String resName) {
		ImageLoaderPool.getInstance().cancelForName(target, resName);
	}
	
	public synchronized final void cancelQueue(ImageTarget target) {
		ImageLoaderPool.getInstance().cancelAll(target);
	}
}
