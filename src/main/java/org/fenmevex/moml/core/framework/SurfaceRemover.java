/*
 * Runnable that removes a given GL surface from its container; setTargets must be called before it
 * is posted.
 */
package org.fenmevex.moml.core.framework;

import android.opengl.GLSurfaceView;
import android.widget.FrameLayout;

final class SurfaceRemover implements Runnable {
	private GLSurfaceView gl_surface;
	private FrameLayout container;

	@Override
	public final void run() {
		this.container.removeView(this.gl_surface);
	}

	/**
	 * Returns this so the call can be chained into a post.
	 */
	public final Runnable setTargets(GLSurfaceView gl_surface, FrameLayout container) {
		this.gl_surface = gl_surface;
		this.container = container;
		
		return this;
	}
}
