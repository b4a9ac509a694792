/*
 * Named playback state carrying a mutable icon that starts unset.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.drawable.Drawable;

public final class PlaybackState {

	public final String name;
	
	public Drawable icon;

	PlaybackState(String name) {
		this.name = name;
	}
	
}
