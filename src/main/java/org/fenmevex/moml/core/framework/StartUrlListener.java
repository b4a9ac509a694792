/*
 * Receives the result of the asynchronous start-page load: success marks the controller as loaded,
 * failure records a file-not-found error naming the URL.
 */
package org.fenmevex.moml.core.framework;

final class StartUrlListener implements ResultCallback {
	private MOMLViewController controller;
	
	StartUrlListener(MOMLViewController controller) {
		this.controller = controller;
	}

	@Override
	public final void onResult(boolean result) {
		
		if (result) {
			if (this.controller.loaded == false)
				this.controller.loaded = true;
		}
		else {
			this.controller.context.setError("xml.fileNotFound", "can't find START url XML file", this.controller.url);
		}
	}
}
