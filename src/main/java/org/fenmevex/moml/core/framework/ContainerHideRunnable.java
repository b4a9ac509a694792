/*
 * Runs the container's popup effects in hide mode, with a ContainerHideCallback that reads this
 * runnable's container field to finish the close.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;

public final class ContainerHideRunnable implements Runnable {
	MOMLUIContainer container;

	public ContainerHideRunnable(MOMLUIContainer c) {
		this.container = c;
	}
	
	public final Runnable asRunnable()
	{
		return this;
	}

	@Override
	public final void run() {
		MOMLUIContainer.runPopupEffectsFor(container, false, new ContainerHideCallback(this));
	}
}
