/*
 * Renderer for the temporary 1x1 GL surface added during initialize. Its first drawn frame posts a
 * SurfaceRemover through the handler given at construction, so the surface is removed from its
 * container 100 ms later on that handler's thread rather than the GL thread.
 */
package org.fenmevex.moml.core.framework;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.widget.FrameLayout;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

final class SurfaceRemovalRenderer implements GLSurfaceView.Renderer {
	private GLSurfaceView gl_surface;
	private FrameLayout container;
	/**
	 * Set on the first frame so the removal is scheduled only once.
	 */
	private boolean rendered;
	private Handler handler;

	public SurfaceRemovalRenderer(Handler handler, FrameLayout container, GLSurfaceView gl_surface) {
		this.handler = handler;
		this.container = container;
		this.gl_surface = gl_surface;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		gl.glClearColor(0.f, 0.f, 0.f, 1.f);
		
		if (this.rendered)
			return;
		
		this.rendered = true;
		
		// remove the surface shortly after its first frame
		SurfaceRemover r = new SurfaceRemover();
		r.setTargets(this.gl_surface, this.container);
		this.handler.postDelayed(r,	100);
	}
}
