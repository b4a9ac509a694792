/*
 * Polls a playing video every 200 ms for the caption at the player's current position, looked up
 * only when a caption attribute is set. It posts a CaptionHtmlRunnable only when that caption
 * differs from lastCaption, and clears updateThread on exit.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIVideo;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class CaptionUpdater implements Runnable {

	MOMLUIVideo video;
	
	String lastCaption;

	public CaptionUpdater(MOMLUIVideo video) {
		this.video = video;
		lastCaption = "";
	}

	public void run() {
		while (this.video.isPlay() && this.video.updateThread != null) {
			int currentTime = MOMLUIVideo.getMediaPlayer(this.video)
					.getCurrentPosition();
			String caption = "";
			if (MOMLMisc.isNotEmpty(this.video.getAttrValue("caption"))) {
				caption = MOMLUIVideo.getCaption(this.video, currentTime);
			}
			if (!this.lastCaption.equals(caption)) {
				this.lastCaption = caption;
				this.video.getMomlContext().mainUIHandler.post(new CaptionHtmlRunnable(this));	
			}
			// An interrupt only prints a stack trace, and the loop keeps going while its condition
			// holds.
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		this.video.updateThread = null;
	}
}
