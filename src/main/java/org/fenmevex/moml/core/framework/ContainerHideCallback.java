/*
 * Animation callback for hiding a container: it completes the close as soon as the hide effect
 * starts and does nothing when it ends.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;

final class ContainerHideCallback implements AnimationCallback {
	private ContainerHideRunnable runnable;

	ContainerHideCallback(ContainerHideRunnable _runnable) {
		this.runnable = _runnable;
	}

	@Override
	public void onStart() {
		MOMLUIContainer.completeClose(this.runnable.container);
	}

	@Override
	public void onEnd() {
	}
}
