/*
 * Runs on the requester's handler to store a delivered bitmap in its BitmapCache. If the holder
 * then has a bitmap, it refreshes the holder's targets.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;

final class ResultDeliverer implements Runnable {
	private BitmapCache holder;
	private Bitmap bitmap;
	
	public ResultDeliverer() {
	}
	
	public Runnable bind(BitmapCache holder, Bitmap bitmap) {
		this.holder = holder;
		this.bitmap = bitmap;
		return this;
	}
	
	@Override
	public void run() {
		holder.setBitmap(bitmap);
		if(holder.getBitmap() != null) {
			holder.refreshBitmaps(true,null,holder.getBitmap());
		}
	}
}
