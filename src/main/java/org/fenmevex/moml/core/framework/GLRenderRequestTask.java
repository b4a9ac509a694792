/*
 * After a texture upload, asks the loader's GL control on the main UI thread to render again.
 */
package org.fenmevex.moml.core.framework;

final class GLRenderRequestTask implements Runnable {

	private GLTextureUploadTask task;

	GLRenderRequestTask(GLTextureUploadTask task) {
		super();
		this.task = task;
	}

	@Override
	public final void run() {
		task.loader.control.requestRender();
	}

}
