/*
 * Keeps a list of orientation profiles with unique names and resolves a requested screen
 * orientation against them. addProfile ignores a profile whose name is already present, and
 * lookups compare names exactly and return the first match. fixTemporaryProfiles renames the
 * provisional "tmpportrait" and "tmplandscape" entries to the real names when no real profile
 * exists, and removes them otherwise.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.Iterator;

public final class OrientationProfiles {
	private ArrayList profiles = new ArrayList();

	private void updateProfile(String findName, String name, String settings) {
		OrientationProfile profile = findProfile(findName);
		if(profile != null) {
			profile.setSettings(settings);
			profile.setName(name);
		}
	}

	public final OrientationProfile findProfile(String name) {
		OrientationProfile result = null;
		for(Iterator iter = profiles.iterator(); iter.hasNext(); ) {
			OrientationProfile profile = (OrientationProfile) iter.next();
			if(profile.getName().equals(name)) {
				result = profile;
				break;
			}
		}
		return result;
	}

	/**
	 * Return resolved orientation, Portrait or Landscape
	 * @param orientation
	 * @return ScreenOrientation
	 */
	public final ScreenOrientation resolveOrientation(ScreenOrientation orientation) {
		OrientationProfile profile = null;
		profile = findProfile(OrientationProfile.ORIENTATION_NAMES[orientation.ordinal()]);
		ArrayList lockModes = null;
		lockModes = (profile != null ? profile.getLockModes() : null);
		// A missing profile, or one without lock modes, flips the orientation: PORTRAIT becomes
		// LANDSCAPE and anything else becomes PORTRAIT.
		if(lockModes == null) {
			orientation = (orientation == ScreenOrientation.PORTRAIT ?
					ScreenOrientation.LANDSCAPE : ScreenOrientation.PORTRAIT);
		}
		return orientation;
	}

	public final void fixTemporaryProfiles() {
		OrientationProfile tmpPortrait = findProfile("tmpportrait");
		OrientationProfile tmpLandscape = findProfile("tmplandscape");
		OrientationProfile portrait = findProfile(OrientationProfile.ORIENTATION_NAMES[ScreenOrientation.PORTRAIT.ordinal()]);
		OrientationProfile landscape = findProfile(OrientationProfile.ORIENTATION_NAMES[ScreenOrientation.LANDSCAPE.ordinal()]);

		// A real profile takes precedence, so its temporary counterpart is removed.
		if(tmpPortrait != null && portrait != null)
			profiles.remove(tmpPortrait);
		if(tmpLandscape != null && landscape != null)
			profiles.remove(tmpLandscape);
		// With no real profile, the temporary one is renamed and its settings are set to
		// fixed,fixed.
		if(tmpPortrait != null && portrait == null)
			updateProfile("tmpportrait", OrientationProfile.ORIENTATION_NAMES[ScreenOrientation.PORTRAIT.ordinal()], "fixed,fixed");
		if(tmpLandscape != null && landscape == null)
			updateProfile("tmplandscape", OrientationProfile.ORIENTATION_NAMES[ScreenOrientation.LANDSCAPE.ordinal()], "fixed,fixed");
	}

	public final void addProfile(OrientationProfile profile) {
		// A profile whose name is already present is ignored, so the first one added is kept.
		if(findProfile(profile.getName()) == null) {
			profiles.add(profile);
		}
	}
}
