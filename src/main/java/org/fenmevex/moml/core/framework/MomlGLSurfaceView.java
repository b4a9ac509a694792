/*
 * A translucent GLSurfaceView driven by a GLRenderer: touches go to the renderer as named events
 * with integer coordinates, and resume proceeds only while the renderer's uiControl is visible,
 * marking the surface active in its context's surfaceManager.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.fenmevex.moml.framework.util.MOMLMisc;

@SuppressWarnings("deprecation")
public final class MomlGLSurfaceView extends GLSurfaceView {

	private GLRenderer renderer;
	
	public MomlGLSurfaceView(Context context, GLRenderer renderer) {
		super(context);
		this.renderer = renderer;
		// Must come before setRenderer, because GLSurfaceView rejects a config chooser once a
		// renderer is set.
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);				// r, g, b, a, depth, stencil
		setBackgroundColor(Color.TRANSPARENT);
		setRenderer(renderer);
		// The translucent format and transparent background let whatever lies behind show through
		// alpha pixels.
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
	}
	
	@Override
	public void onPause() {
			super.onPause();
			
			// A black background covers the surface while the GL thread is paused.
			this.setBackgroundColor(Color.BLACK);
	}
	
	@Override
	public void onResume() {
		// When the control is not visible nothing happens, so rendering stays paused; layout is
		// refreshed only if the surface was marked inactive.
		if(MOMLMisc.isViewVisible(renderer.uiControl)){
			if(!renderer.uiControl.getMomlContext().surfaceManager.getSurfaceViewState()){
					this.renderer.uiControl.updateLayoutAttr();
			}
			
			this.renderer.uiControl.getMomlContext().surfaceManager.setSurfaceViewState(true);
			this.setBackgroundColor(Color.TRANSPARENT);
			super.onResume();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		
		GLRenderer channel = renderer;
		
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			channel.forwardTouch("touchBegan", x, y);
			break;
		case MotionEvent.ACTION_UP:
			channel.forwardTouch("touchEnded", x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			channel.forwardTouch("touchMoved", x, y);
			break;
		default:
			// Other actions are consumed without being forwarded or requesting a render.
			return true;
		}
		requestRender();
		return true;
	}
	
	@Override
	public boolean onTrackballEvent(MotionEvent e) {
		requestRender();
		return true;
	}
 
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		super.surfaceCreated(holder);
		this.requestRender();
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder){
		super.surfaceDestroyed(holder);
	}
}
