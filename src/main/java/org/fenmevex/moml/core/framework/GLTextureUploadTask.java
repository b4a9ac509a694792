/*
 * Runs on the GL thread through queueEvent. It uploads the bitmap as texture index, decrements the
 * loading count, and posts a render request to the main UI handler.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;

import org.fenmevex.moml.framework.pub.ui.MOMLUIGLControl;

final class GLTextureUploadTask implements Runnable {

	private int index;
	private Bitmap bitmap;
	private int width;
	private int height;
	GLImageLoadThread loader;

	GLTextureUploadTask(GLImageLoadThread loader) {
		super();
		this.loader = loader;
	}

	public final Runnable setParams(int index, Bitmap bitmap, int width, int height) {
		this.index = index;
		this.bitmap = bitmap;
		this.width = width;
		this.height = height;
		return this;
	}

	@Override
	public final void run() {
		MOMLUIGLControl.getRendererOf(loader.control).loadTexture(index, bitmap, width, height);
		// The loader decrements the count only when loading fails, so for a successful image the
		// count goes down here instead.
		MOMLUIGLControl.setLoadingCount(loader.control, MOMLUIGLControl.getLoadingCount(loader.control)-1);
		loader.control.getMomlContext().mainUIHandler.post(new GLRenderRequestTask(this));
		// The next texture is requested only after this one is uploaded, so textures load one
		// after another.
		MOMLUIGLControl.loadNextTextureOf(loader.control);
	}
}
