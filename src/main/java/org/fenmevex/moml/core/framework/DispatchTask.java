/*
 * Runnable that finishes one decoded request on the requester's handler. Unless the request is
 * cancelled, it gets the request's holder from prepareHolder, shrinks the bitmap to the holder's
 * maximum size and passes it to deliverBitmap. It then ends the pool task and posts the
 * busy-counter release. bind must be called before the task is posted.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;

final class DispatchTask implements Runnable {
	private LoadRequest request;
	private Bitmap bitmap;
	
	public DispatchTask() {
	}

	public Runnable bind(LoadRequest request, Bitmap bitmap) {
		this.request = request;
		this.bitmap = bitmap;
		return this;
	}
	
	@Override
	public void run() {
		// a cancelled request still releases its task and busy slot below
		if(!request.isCancelled()) {
			BitmapCache holder = ImageLoader2.getInstance().prepareHolder(this.request);
			
			int[] size = holder.getMaxSize();

			// A zero width or height from getMaxSize makes scaleToFit return null, which
			// ResultDeliverer stores without refreshing.
			bitmap = ImageWorker.scaleToFit(bitmap, size[0], size[1]);			
				
			ImageLoader2.getInstance().deliverBitmap(this.request, holder, bitmap);
		}

		if(request != null) {
			ImageLoaderPool.getInstance().finishTask(request);
			ImageLoader2.getInstance().finishBusy(request);				
		}
	}
}
