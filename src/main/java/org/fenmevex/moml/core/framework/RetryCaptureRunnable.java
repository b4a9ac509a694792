/*
 * Reopens the camera and takes another picture after a failed decode.
 */
package org.fenmevex.moml.core.framework;

final class RetryCaptureRunnable implements Runnable {

	private CameraPictureCallback task;

	RetryCaptureRunnable(CameraPictureCallback _task) {
		this.task = _task;
	}

	public final void run() {
		task.camera.open();
		task.camera.takePicture();
	}
}
