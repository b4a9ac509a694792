/*
 * Camera auto-focus callback that ignores every result; the byte constructor just calls the
 * private one.
 */
package org.fenmevex.moml.core.framework;

import android.hardware.Camera;

final class AutoFocusNoOp implements Camera.AutoFocusCallback {

	private AutoFocusNoOp() {}

	AutoFocusNoOp(byte b) {
		this();
	}

	@Override
	public final void onAutoFocus(boolean success, Camera camera) {
		return;
	}

}
