/*
 * Delayed preview restart after an auto-review pause. It acts only if its token still equals the
 * camera's orientation counter, so a newer capture cancels older restarts; it then frees the shown
 * bitmap and restarts the preview.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUICamera;

final class PreviewRestartRunnable implements Runnable {
	private CameraPictureCallback task;
	private final int token;

	PreviewRestartRunnable(CameraPictureCallback _task, int tk) {
		this.task = _task;
		this.token = tk;
	}

	public final void run() {
		if(token != MOMLUICamera.getOrientation(task.camera)) return;
		MOMLUICamera.recycleBitmap(task.camera);
		if(task.camera.isOpen()) {
		if (MOMLUICamera.getCameraView(task.camera).getCamera() != null) {
			MOMLUICamera.getCameraView(task.camera).getCamera().startPreview();
		}
		}
	}
}
