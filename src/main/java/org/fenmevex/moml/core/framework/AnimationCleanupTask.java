/*
 * Flushes an animation's pending queue once. When the animation still has a manager, a new
 * dispatcher applies that manager's queue, refreshes everything if applying returns true, and then
 * detaches the manager.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.object.MOMLAnimation;

public final class AnimationCleanupTask implements Runnable {
	private MOMLAnimation animation;

	public AnimationCleanupTask(MOMLAnimation animation) {
		this.animation = animation;
	}

	@Override
	public final void run() {
		if (MOMLAnimation.getAnimationManager(animation) != null) {
			AnimationDispatcher dispatcher = new AnimationDispatcher(animation.getMomlContext());
			
			if (dispatcher.applyQueue(MOMLAnimation.getAnimationManager(animation))) {
				dispatcher.updateAll();
			}
			// The manager is cleared after dispatch, so a second run finds no manager and does
			// nothing.
			MOMLAnimation.clearAnimationManager(animation);
		}
	}
}
