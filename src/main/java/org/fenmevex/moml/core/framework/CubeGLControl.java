/*
 * Draws a vertex-coloured cube that the user spins by dragging. Touch deltas add up into two
 * angles, and render turns the scene about the Y axis and then the X axis before the mesh draws
 * itself. The public gl field must be set before render runs, because render calls it directly.
 */
package org.fenmevex.moml.core.framework;

import javax.microedition.khronos.opengles.GL10;

import org.fenmevex.moml.framework.gl.MOMLUIGLControlNative;

final class CubeGLControl extends MOMLUIGLControlNative {

	
	/* model */
	private CubeMesh cube = new CubeMesh();

	/* Touch로 회전을 흉내내기 위한 변수 */
	private float rotX, rotY;
	private float pre_x, pre_y;

	public GL10 gl;

	public CubeGLControl() {
	}

	@Override
	public final void onDestroy() {
	}

	@Override
	public final void onTouchEvent(String method, int x, int y) {

		float fx = (float) x;
		float fy = (float) y;

		float dx = fx - pre_x;
		float dy = fy - pre_y;

		// Each pixel of drag turns the cube 0.5625 degrees, so a 160-pixel horizontal drag gives
		// 90 degrees about Y.
		this.rotX += dx * 0.5625f;
		this.rotY += dy * 0.5625f;

		this.pre_x = fx;
		this.pre_y = fy;


	}

	/**
	 * Draw function
	 */
	@Override
	public final void render() {

		/* 화면 지우기 */
		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		// modelview 행렬 선택
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		// 단위 행렬로 초기화
		gl.glLoadIdentity();
		// Change World Matrix
		gl.glTranslatef(0, 0, -3.0f);
		gl.glRotatef(rotX, 0, 1f, 0);
		gl.glRotatef(rotY, 1f, 0, 0);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

		cube.draw(gl);
	
	}
}
