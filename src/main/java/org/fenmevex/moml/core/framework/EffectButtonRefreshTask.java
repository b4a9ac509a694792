/*
 * Refreshes a MOMLUIEffectButton and then clears its refresh-pending flag, so the flag stays set
 * until the refresh has run.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIEffectButton;

public final class EffectButtonRefreshTask implements Runnable {

	private MOMLUIEffectButton button = null;
	
	public EffectButtonRefreshTask(MOMLUIEffectButton button) {
		super();
		this.button = button;
	}

	@Override
	public final void run() {
		button.refresh();
		MOMLUIEffectButton.clearRefreshPending(button);
	}

}
