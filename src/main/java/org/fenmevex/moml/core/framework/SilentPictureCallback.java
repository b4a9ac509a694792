/*
 * Picture callback that discards the captured data without doing anything.
 */
package org.fenmevex.moml.core.framework;

import android.hardware.Camera;

public final class SilentPictureCallback implements Camera.PictureCallback {
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
	}
}
