/*
 * Holds one named orientation profile: a name, a settings string and two mode lists, with setters
 * only for the name and the settings.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

public final class OrientationProfile {
	/**
	 * Indexed by ScreenOrientation ordinal: PORTRAIT maps to the first name and LANDSCAPE to the
	 * second, while MAX has no entry.
	 */
	public static final String[] ORIENTATION_NAMES = {
		"portrait",
		"landscape"
	};
	// the same table under the name the container uses
	public static final String[] _orientationNames = ORIENTATION_NAMES;

	private String name = null;
	private String settings = null;
	private ArrayList lockModes = null;
	private ArrayList extraModes = null;

	public OrientationProfile(String name, String settings, ArrayList lockModes, ArrayList extraModes) {
		this.name = name;
		this.settings = settings;
		this.lockModes = lockModes;
		this.extraModes = extraModes;
	}

	public final String getName() {
		return this.name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getSettings() {
		return this.settings;
	}

	public final void setSettings(String settings) {
		this.settings = settings;
	}

	/**
	 * Returns the stored list itself, so callers share it with this profile.
	 */
	public final ArrayList getLockModes() {
		return this.lockModes;
	}

	public final ArrayList getExtraModes() {
		return this.extraModes;
	}
}
