/*
 * Keeps one static list of GLSurfaceView instances, shared by every manager instance, and forwards
 * pause and resume to each of them in list order. Views are matched by reference. addSurfaceView
 * skips a view already in the list, and changeSurfaceView swaps a view in place or appends it. The
 * surface-view state flag is static as well, so all managers see the same value.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.opengl.GLSurfaceView;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

public class MOMLUISurfaceManger {

	private static boolean surfaceViewState;

	/**
	 * Raw list read back with casts, so only GLSurfaceView objects should go in, or onPause and
	 * onResume throw ClassCastException.
	 */
	private static ArrayList surfaceViews = new ArrayList();

	public MOMLUISurfaceManger(MOMLContext context) {

	}

	/**
	 * The new view takes the first slot holding oldSv, which keeps its place in the pause and
	 * resume order. If oldSv is not found (a null oldSv included), newSv is appended without a
	 * duplicate check.
	 */
	public GLSurfaceView changeSurfaceView(GLSurfaceView oldSv, GLSurfaceView newSv) {

		for (int i = 0; i < surfaceViews.size(); i++) {
			if (surfaceViews.get(i) == oldSv) {
				surfaceViews.set(i, newSv);
				return (GLSurfaceView) surfaceViews.get(i);

			}
		}
		surfaceViews.add(newSv);
		return newSv;
	}

	/**
	 * Returns the same reference it was given when that view is registered, otherwise null, so in
	 * effect this is a membership test.
	 */
	public GLSurfaceView getSurface(GLSurfaceView glSurface) {

		for (int i = 0; i < surfaceViews.size(); i++) {
			if (surfaceViews.get(i) == glSurface) {
				return (GLSurfaceView) surfaceViews.get(i);
			}
		}
		return null;
	}

	public boolean getSurfaceViewState() {
		return MOMLUISurfaceManger.surfaceViewState;
	}

	public void onPause() {

		for (int i = 0; i < surfaceViews.size(); i++) {
			((GLSurfaceView) surfaceViews.get(i)).onPause();

		}
	}

	public void onResume() {

		for (int i = 0, len = surfaceViews.size(); i < len; i++) {
			((GLSurfaceView) surfaceViews.get(i)).onResume();
		}
	}

	public void removeSurfaceView(GLSurfaceView glSurface) {

		for (int i = 0; i < surfaceViews.size(); i++) {
			if (glSurface == surfaceViews.get(i)) {
				surfaceViews.remove(i);
			}
		}
	}

	public void setSurfaceViewState(boolean state) {
		MOMLUISurfaceManger.surfaceViewState = state;
	}

	public void addSurfaceView(GLSurfaceView viewGroup) {
		boolean flag = false;
		for (int i = 0; i < surfaceViews.size(); i++) {
			if (viewGroup == surfaceViews.get(i)) {
				flag = true;
				break;
			}
		}
		if (flag != true) {
			surfaceViews.add(viewGroup);
		}
	}

}
