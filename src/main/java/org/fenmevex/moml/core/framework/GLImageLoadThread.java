/*
 * Loads a named image on a background thread, scales it to fit the requested width and height, and
 * queues a GLTextureUploadTask on the control's GL surface view to upload it as texture index. If
 * the image is missing or cannot be scaled, this thread decrements the control's loading count and
 * asks for the next texture itself, because no upload task will run to do it.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;

import org.fenmevex.moml.framework.pub.ui.MOMLUIGLControl;

public final class GLImageLoadThread extends Thread {

	MOMLUIGLControl control;
	private int index;
	public String imageName;
	private int width;
	private int height;

	public GLImageLoadThread(MOMLUIGLControl control, int index, String imageName, int width, int height) {
		super();
		this.control = control;
		this.index = index;
		this.imageName = imageName;
		this.width = width;
		this.height = height;
	}

	@Override
	public final void run() {
		try {
			Bitmap bitmap = null;
			synchronized (this) {
				Bitmap src = control.getImageResource(imageName);
				if (src != null) {
					bitmap = MOMLUIGLControl.createFitScaledBitmap(src, width, height);
				}
				if (bitmap == null) {
					MOMLUIGLControl.setLoadingCount(control, MOMLUIGLControl.getLoadingCount(control)-1);
					MOMLUIGLControl.loadNextTextureOf(control);
					return;
				}
			}
			GLTextureUploadTask task = new GLTextureUploadTask(this);
			// The upload runs on the GL thread, which owns the GL context; the scaled bitmap's own
			// size is passed, not the requested size.
			MOMLUIGLControl.getSurfaceViewOf(control).queueEvent(task.setParams(index, bitmap, bitmap.getWidth(), bitmap.getHeight()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
