package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * Rebuilds the root layout when the view changes size or the device turns. A turn runs the
 * Transition named by the app info's ORIENTATION effect: begin before the new layout, end to
 * build it.
 */
final class OrientationChanger {
	/**
	 * Set by changeOrientation. isOrientationChanging looks only at this changer.
	 */
	private static OrientationChanger active;

	private final MOMLViewController controller;
	private Transition transition;
	private String transitionEffect;

	/**
	 * For the active changer, either flag being true makes isOrientationChanging report true.
	 */
	boolean resizeEnabled = false;
	boolean rotateEnabled = false;
	int orientation = 0;
	// Read by the transitions as effect durations in ms.
	int virtualWidth = 500;
	int virtualHeight = 500;
	int topOffset = 0;

	OrientationChanger(MOMLViewController controller) {
		this.controller = controller;
	}

	/** True while a transition of the changer that turned last is running. */
	static boolean isOrientationChanging() {
		OrientationChanger changer = active;
		return changer != null && (changer.resizeEnabled || changer.rotateEnabled);
	}

	boolean isReady() {
		return true;
	}

	MOMLView getView() {
		return controller.getView();
	}

	MOMLUIContainer getContainer() {
		return controller.getRootContainer();
	}

	/**
	 * Lays the root container out again for its current size and orientation; controls that the
	 * new orientation's layout creates get their initial update (onCreate).
	 */
	void relayout() {
		if (getContainer() != null) {
			controller.initializeContainers();
		}
	}

	void updateLayout() {
		relayout();
	}

	/** Effects: "rotate", "interpolate", "snapshot"; any other value ("none") changes at once. */
	private Transition getTransition(String effect) {
		// The transition is reused while the effect stays the same, with null and empty counting
		// as equal. A different effect makes a new one.
		if (transition == null || !MOMLMisc.equalsOrBothEmpty(effect, transitionEffect)) {
			if ("rotate".equals(effect)) {
				transition = new RotateTransition(this, (byte) 0);
			} else if ("interpolate".equals(effect)) {
				transition = new InterpolatedTransition(this, (byte) 0);
			} else if ("snapshot".equals(effect)) {
				transition = new SnapshotTransition(this, (byte) 0);
			} else {
				transition = new ImmediateTransition(this, (byte) 0);
			}
			transitionEffect = effect;
		}
		return transition;
	}

	void changeOrientation(String effect, int newOrientation) {
		// With no root container nothing happens: the active changer and the orientation stay as
		// they were.
		if (getContainer() == null) {
			return;
		}
		// Set before begin so isOrientationChanging sees this changer while the transition runs.
		active = this;
		Transition t = getTransition(effect);
		// begin still sees the old orientation in the field, while end sees the new one.
		t.begin(newOrientation);
		orientation = newOrientation;
		t.end();
	}
}
