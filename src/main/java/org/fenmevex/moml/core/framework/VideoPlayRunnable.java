/*
 * Runnable that reloads the captions of the wrapped video when run.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIVideo;

public final class VideoPlayRunnable implements Runnable {

	private MOMLUIVideo video;

	public VideoPlayRunnable(MOMLUIVideo video) {
		this.video = video;
	}

	public void run() {
		MOMLUIVideo.reloadCaptions(video);
	}
}
