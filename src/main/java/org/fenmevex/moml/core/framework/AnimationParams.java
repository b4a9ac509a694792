/*
 * Plain holder for one animation step, filled by one of two package-private constructors. The
 * first sets the rotation degree and the from/to width and height. The second sets the poly*
 * geometry and, by delegating to the first, zeroes those five values. All fields are
 * package-visible and mutable, with no checks on their values.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.animation.Interpolator;

import org.fenmevex.moml.framework.pub.core.ScriptObject;

/**
 * One queued step of an AnimationController: its kind ("alpha", "scale", "translate", "rotate",
 * "poly"), its values, target view and timing.
 */
final class AnimationParams {
	String type;
	float degree;
	float fWidth;
	float tWidth;
	float fHeight;
	float tHeight;
	float polyRw;
	float polyRh;
	float polyCx;
	float polyCy;
	float polyX1;
	float polyY1;
	float polyX2;
	float polyY2;
	String polyRx;
	View view;
	int mode;
	int repeat;
	int repeatMode;
	Interpolator interpolator;
	int durationMs;
	ScriptObject callback;

	/**
	 * Leaves the poly* floats at 0 and polyRx null, so a step built here carries no polygon data.
	 */
	AnimationParams(String type, float degree, float fWidth, float tWidth, float fHeight, float tHeight,
			View view, int mode, int repeat, int repeatMode, Interpolator interpolator, int durationMs,
			ScriptObject callback) {
		this.type = type;
		this.degree = degree;
		this.fWidth = fWidth;
		this.tWidth = tWidth;
		this.fHeight = fHeight;
		this.tHeight = tHeight;
		this.view = view;
		this.mode = mode;
		this.repeat = repeat;
		this.repeatMode = repeatMode;
		this.interpolator = interpolator;
		this.durationMs = durationMs;
		this.callback = callback;
	}

	/**
	 * Calls the first constructor with degree and sizes of 0, then fills the poly values; polyRx
	 * is kept as a string, unlike the other geometry.
	 */
	AnimationParams(String type, float polyRw, float polyRh, float polyCx, float polyCy, float polyX1,
			float polyY1, float polyX2, float polyY2, String polyRx, View view, int mode, int repeat,
			int repeatMode, Interpolator interpolator, int durationMs, ScriptObject callback) {
		this(type, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, view, mode, repeat, repeatMode, interpolator,
				durationMs, callback);
		this.polyRw = polyRw;
		this.polyRh = polyRh;
		this.polyCx = polyCx;
		this.polyCy = polyCy;
		this.polyX1 = polyX1;
		this.polyY1 = polyY1;
		this.polyX2 = polyX2;
		this.polyY2 = polyY2;
		this.polyRx = polyRx;
	}
}
