/*
 * Second step of closing the camera: detaches the preview view from the widget, drops its
 * reference, and clears the closing flag.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUICamera;

final class CameraRemoveRunnable implements Runnable {
	private CameraFlashRunnable task;

	CameraRemoveRunnable(CameraFlashRunnable _task) {
		this.task = _task;
	};

	public final void run() {
		task.camera.removeView(MOMLUICamera.getCameraView(task.camera));
		MOMLUICamera.clearCameraView(task.camera);
		task.camera.closing = false;
	}
}
