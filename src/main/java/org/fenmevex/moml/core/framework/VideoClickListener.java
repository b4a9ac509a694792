/*
 * Click handler that starts playback of the wrapped video by calling play on every click.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

import org.fenmevex.moml.framework.pub.ui.MOMLUIVideo;

public final class VideoClickListener implements View.OnClickListener {

	private MOMLUIVideo video;

	public VideoClickListener(MOMLUIVideo video) {
		this.video = video;
	}

	public void onClick(View v) {
		video.play();
	}

}
