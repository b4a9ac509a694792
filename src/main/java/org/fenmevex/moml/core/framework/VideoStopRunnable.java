/*
 * Runnable that refreshes the wrapped video's drawing surface when run.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIVideo;

public final class VideoStopRunnable implements Runnable {

	private MOMLUIVideo video;

	public VideoStopRunnable(MOMLUIVideo video) {
		this.video = video;
	}

	public void run() {
		MOMLUIVideo.refreshSurface(video);
	}
}
