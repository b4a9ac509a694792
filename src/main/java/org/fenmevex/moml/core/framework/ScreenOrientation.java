/*
 * Ordinals index OrientationProfile.ORIENTATION_NAMES, and MAX has no name there.
 */
package org.fenmevex.moml.core.framework;

public enum ScreenOrientation {
	PORTRAIT,
	LANDSCAPE,
	MAX;
}
