/*
 * Plain holder that pairs a frame's label and icon with its index.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.drawable.Drawable;

public final class FrameData {
	public String label;
	public Drawable icon;
	public int index;
}
