package org.fenmevex.moml.framework.gl;

import org.fenmevex.moml.core.framework.Interpolators;

/**
 * Page-transition renderer. Plain stand-in for the native transition library, which the project
 * does not have: prepare, render, dispose and setProgress draw nothing, so a page transition shows
 * no effect while it runs. FlipTransition is the Java renderer that overrides them.
 */
public class MOMLTransitionNative {

	public MOMLTransitionNative() {
	}

	/**
	 * Takes the effect name and arguments, the surface size and the two page textures.
	 */
	public void prepare(String effect, String args, int width, int height, int textureFrom, int textureTo) {
	}

	public void render() {
	}

	public void dispose() {
	}

	public void setProgress(float progress) {
	}

	/**
	 * The named easing curve at t (0..1), from the framework's easing table (Interpolators); an
	 * unknown name gives t.
	 */
	public static float transitionValue(float t, String name) {
		// Uses the shared Interpolators instance, so it needs no transition object. A t outside
		// 0..1 reaches the curve unchanged.
		return Interpolators.getInstance().curveValue(t, name);
	}
}
