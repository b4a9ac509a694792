/*
 * Info listener that treats no media player info event as handled, always returning false.
 */
package org.fenmevex.moml.core.framework;

import android.media.MediaPlayer;

public final class VideoInfoListener implements MediaPlayer.OnInfoListener {

	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

}
