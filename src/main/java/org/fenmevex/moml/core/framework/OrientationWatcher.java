/*
 * Listens for device orientation changes and, when the host preview has a camera, applies the
 * host's newly computed display rotation if it differs from the stored one.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.view.OrientationEventListener;

final class OrientationWatcher extends OrientationEventListener {

	private CameraPreview host;
	
	OrientationWatcher(CameraPreview host, Context context) {
		super(context);
		this.host = host;
	}

	@Override
	public final void onOrientationChanged(int orientation) {
		if (orientation == ORIENTATION_UNKNOWN) return;
		if (this.host.camera == null) return;
		
		int prev = this.host.displayRotation;
		int curr = this.host.computeDisplayRotation();
		if (prev != curr)
			this.host.camera.setDisplayOrientation(curr);
	}

}
