/*
 * Connects a GLSurfaceView to a native GL control. The surface callbacks set up GL state and size
 * the control, each frame is drawn by the control's render, and touches and script calls are
 * passed on to it. loadTexture uses the GL handle stored in onSurfaceCreated, so it works only
 * after the surface exists and on the GL thread. The ready flag gates touch forwarding:
 * onSurfaceChanged clears it, and only markReady sets it again.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.fenmevex.moml.framework.gl.MOMLUIGLControlNative;
import org.fenmevex.moml.framework.pub.core.FunctionHandler;
import org.fenmevex.moml.framework.pub.ui.MOMLUIGLControl;

public final class GLRenderer implements GLSurfaceView.Renderer, FunctionHandler {

	private GL10 gl;

	public MOMLUIGLControlNative control = new MOMLUIGLControlNative();
	MOMLUIGLControl uiControl;
	
	private boolean ready = false;

	public GLRenderer(MOMLUIGLControl pControl) {
		uiControl = pControl;
		control.create(pControl);
	}


	/**
	 * Loads the bitmap into a new GL texture and passes the texture info
	 * (index, loaded flag, texture id, width, height) to the native control.
	 */
	public final void loadTexture(int glIndex, Bitmap bitmap, int wid, int hei) {

		// glGenTextures writes the new texture name into this one-slot buffer; a name of 0 means
		// no texture was made, and the method returns before the control hears anything.
		IntBuffer texture = IntBuffer.allocate(1);

		gl.glEnable(GL10.GL_TEXTURE_2D);

		gl.glGenTextures(1, texture);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.get(0));

		if (texture.get(0) == 0)
			return;

		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

		Bitmap targetBitmap;

		// Order passed to the control is index, loaded flag, GL texture id, width, height; with a
		// null bitmap all five stay 0 and are still sent.
		int textureInfo[] = new int[5];

		synchronized (this) {
			if (bitmap != null) {
				// A copy made by BitmapScaler is uploaded as mip level 0 and then recycled; the
				// caller's bitmap is not recycled here.
				targetBitmap = BitmapScaler.copyToPowerOfTwo(bitmap, wid, hei);
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, targetBitmap, 0);

				textureInfo[0] = glIndex;

				textureInfo[1] = 1;

				textureInfo[2] = texture.get(0);

				textureInfo[3] = wid;
				textureInfo[4] = hei;
				targetBitmap.recycle();
			}

		}

		control.setTexture(textureInfo);

	}

	/* view가 touch된 경우 */
	public final void forwardTouch(String method, int x, int y) {

		if (this.ready)
			this.control.onTouchEvent(method, x, y);
	}

	public final boolean isReady() {

		return this.ready;
	}

	public final void markReady() {

		this.ready = true;
	}

	/**
	 * 외부에서 Object Method 호출
	 */
	@Override
	public final boolean callObjectFunction(String method, FunctionHandler.Return method_ret, Object[] args) {

		return this.control.callObjectFunction(method, method_ret, args);
	}

	@Override
	public final void onDrawFrame(GL10 gl) {
		this.control.render();
	}

	@Override
	public final void onSurfaceChanged(GL10 gl, int width, int height) {

		if (this.control instanceof CubeGLControl) {

			((CubeGLControl) this.control).gl = gl;

		}

		new StringBuilder("onSurfaceChanged ").append(width).append(", ").append(height);

		gl.glDisable(GL10.GL_DITHER);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		gl.glClearColor(0, 0, 0, 0);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glEnable(GL10.GL_DEPTH_TEST);

		// Clearing ready before init keeps touches away from the control while it re-initialises
		// for the new size; markReady must be called again afterwards.
		this.ready = false;
		this.control.init(width, height);
		
		this.uiControl.clearTextLoadingRequest();
	}

	@Override
	public final void onSurfaceCreated(GL10 gl, EGLConfig config) {

		this.gl = gl;

		/* no dithering */
		gl.glDisable(GL10.GL_DITHER);

		/* fastest perspective correction */
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);

		gl.glClearColor(0, 0, 0, 0);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glEnable(GL10.GL_DEPTH_TEST);

	}
}
