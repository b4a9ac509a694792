/*
 * Click listener that opens the bound camera widget on every tap, whichever view received the
 * click.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

import org.fenmevex.moml.framework.pub.ui.MOMLUICamera;

public final class CameraOpenClickListener implements View.OnClickListener {
	private MOMLUICamera camera;

	public CameraOpenClickListener(MOMLUICamera _camera) {
		this.camera = _camera;
	}

	public final void onClick(View view) {
		camera.open();
	}
}
