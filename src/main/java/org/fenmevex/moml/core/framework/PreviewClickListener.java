package org.fenmevex.moml.core.framework;

import android.view.View;

/**
 * PreviewClickListener
 * Click handle listener to invoke auto focus 
 *
 */
final class PreviewClickListener implements View.OnClickListener {

	private CameraPreview preview;

	/**
	 * Holds the preview for its lifetime.
	 */
	PreviewClickListener(CameraPreview _preview) {
		preview = _preview;
	}

	/* 
	 * onClick Event Handler to Trigger AutoFocus
	 */
	@Override
	public void onClick(View v) {
		// autoFocus does nothing without an open camera, and its errors are only printed.
		preview.autoFocus();
	}
}
