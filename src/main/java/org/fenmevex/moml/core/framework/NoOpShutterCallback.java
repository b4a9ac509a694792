/*
 * Shutter callback that does nothing when the shutter fires.
 */
package org.fenmevex.moml.core.framework;

import android.hardware.Camera;

public final class NoOpShutterCallback implements Camera.ShutterCallback {
	@Override
	public void onShutter() {
	}
}
