/*
 * First step of closing the camera: shows the shutter overlay, frees the captured bitmap, hides
 * the live preview, then schedules CameraRemoveRunnable 100 ms later to detach it.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

import org.fenmevex.moml.framework.pub.ui.MOMLUICamera;

public final class CameraFlashRunnable implements Runnable {
	MOMLUICamera camera;

	public CameraFlashRunnable(MOMLUICamera _camera) {
		this.camera = _camera;
	}

	public final void run() {
		MOMLUICamera.getShutterView(camera).setVisibility(View.VISIBLE);
		MOMLUICamera.recycleBitmap(camera);
		// Without a preview view there is nothing to remove, so the closing flag is cleared here
		// instead of in CameraRemoveRunnable.
		if (MOMLUICamera.getCameraView(camera) == null) {
			camera.closing = false;
			return;
		}
		MOMLUICamera.getCameraView(camera).setVisibility(View.INVISIBLE);
		camera.getHandler().postDelayed(new CameraRemoveRunnable(this),
				100L);

	}
}
