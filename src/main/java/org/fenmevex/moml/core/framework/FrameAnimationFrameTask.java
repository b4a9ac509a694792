/*
 * Carries one frame's name, icon and state to MOMLUIFrameAnimation.applyImageTo when it runs.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.drawable.Drawable;

import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameAnimation;

public final class FrameAnimationFrameTask implements Runnable {

	private MOMLUIFrameAnimation animation = null;
	private String name = null;
	private Drawable icon = null;
	private String state = null;

	public FrameAnimationFrameTask(MOMLUIFrameAnimation animation) {
		super();
		this.animation = animation;
	}

	/**
	 * Stores the frame values and returns this, so one instance can be filled and posted in a
	 * single expression; calling it again before run replaces the pending values.
	 */
	public final Runnable setParams(String name, Drawable icon, String state) {
		this.name = name;
		this.icon = icon;
		this.state = state;
		return this;
	}

	@Override
	public final void run() {
		MOMLUIFrameAnimation.applyImageTo(animation, name, icon, state);

	}

}
