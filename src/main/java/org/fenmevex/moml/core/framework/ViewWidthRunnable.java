/*
 * Posted by updateSoftKeyboard after the keyboard appears on a loaded page, to redo the layout
 * through the orientation changer.
 */
package org.fenmevex.moml.core.framework;

final class ViewWidthRunnable implements Runnable {

	private MOMLViewController controller;
	
	ViewWidthRunnable(MOMLViewController controller) {
		this.controller = controller;
	}

	/**
	 * Returns this object itself.
	 */
	public final Runnable getRunnable() {
		return this;
	}

	@Override
	public final void run() {
		controller.orientationChanger.updateLayout();
	}
}
