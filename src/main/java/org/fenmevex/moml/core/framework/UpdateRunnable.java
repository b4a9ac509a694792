/*
 * Runnable that asks its CameraPreview to run autoFocus.
 */
package org.fenmevex.moml.core.framework;

final class UpdateRunnable implements Runnable {

	private CameraPreview host;
	
	UpdateRunnable(CameraPreview host) {
		this.host = host;
	}

	@Override
	public final void run() {
		this.host.autoFocus();
	}

}
