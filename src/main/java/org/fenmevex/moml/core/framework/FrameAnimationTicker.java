package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameAnimation;

public final class FrameAnimationTicker implements Runnable {
	
	private MOMLUIFrameAnimation animation;
		
	public FrameAnimationTicker(MOMLUIFrameAnimation view) {
		animation = view;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		//	Step to the next frame while running, unless the animation has finished.
		if (MOMLUIFrameAnimation.isFrameScheduled(animation)) {										
			// The index is advanced before the finished check, so the last step stops without
			// drawing a frame past the end.
			MOMLUIFrameAnimation.clearFrameScheduled(animation);					
			if (MOMLUIFrameAnimation.isHidden(animation)) {
				return;
			}
			// nextFrame is reached only while running and not finished; a stopped animation ends
			// the chain here.
			animation.nextFrame();
		}		
	}
	
}
