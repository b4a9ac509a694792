/*
 * Runs the container's popup effects in show mode and passes no animation callback, unlike the
 * hide path.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;

public final class ContainerShowRunnable implements Runnable {
	private MOMLUIContainer container;
	
	public ContainerShowRunnable(MOMLUIContainer c) {
		this.container = c;
	}

	@Override
	public final void run() {
		MOMLUIContainer.runPopupEffectsFor(container, true, null);
	}
}
