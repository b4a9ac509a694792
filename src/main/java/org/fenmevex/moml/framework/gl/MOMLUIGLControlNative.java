/*
 * Bridges a MOMLUIGLControl and a renderer reached through JniMomlGl and identified by an int
 * handle. create must run first: it stores the control and gets the handle that init, render,
 * touch, texture, destroy and function calls all pass on. Calls for rendering, textures,
 * attributes and data are forwarded to the stored control. onEvent posts a FireEventTask to the
 * control's handler rather than firing the event at once.
 */
package org.fenmevex.moml.framework.gl;

import java.util.ArrayList;

import org.fenmevex.moml.core.framework.FireEventTask;
import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.FunctionHandler;
import org.fenmevex.moml.framework.pub.core.FunctionHandler;
import org.fenmevex.moml.framework.pub.ui.MOMLUIGLControl;

public class MOMLUIGLControlNative implements FunctionHandler {

	// The native library jni-moml-gl is not to be had: the native methods below are its stand-in
	// (stubs/.../gl/JniMomlGl), so no library is loaded.

	private static String logTag = "MOMLUIGLControlNative";
	/**
	 * Set by create and null before then, so every forwarding method except init throws
	 * NullPointerException if called earlier.
	 */
	public MOMLUIGLControl control;

	/**
	 * The handle returned by JniMomlGl.create; it stays 0 until create runs.
	 */
	private int nativeHandle;

	private boolean nativeCallObjectFunction(int nativeHandle, String functionName, Object[] outString,
			Object[] inStringArray) {
		return JniMomlGl.callObjectFunction(nativeHandle, functionName, outString, inStringArray);
	}

	private void nativeSetTexture(int nativeHandle, int[] texData) {
		JniMomlGl.setTexture(nativeHandle, texData);
	}

	private int nativeCreate(MOMLElement uiElement) {
		return JniMomlGl.create(this, uiElement);
	}

	private void nativeInit(int nativeHandle, MOMLElement uiElement, int obj_width, int obj_height) {
		JniMomlGl.init(nativeHandle, uiElement, obj_width, obj_height);
	}

	private void nativeOnDestroy(int nativeHandle) {
		JniMomlGl.onDestroy(nativeHandle);
	}

	private void nativeOnTouchEvent(int nativeHandle, String event_type, int i, int j) {
		JniMomlGl.onTouchEvent(nativeHandle, event_type, i, j);
	}

	private void nativeRender(int nativeHandle) {
		JniMomlGl.render(nativeHandle);
	}

	@Override
	public boolean callObjectFunction(String functionName, FunctionHandler.Return outString, Object[] inStringArray) {
		// The caller's current value travels in a one-slot array so the call can replace it; it is
		// written back to outString only when the call returns true.
		Object[] outStringArray = new Object[1];
		outStringArray[0] = outString.value;
		boolean ret = false;

		ArrayList argvString = new ArrayList();
		// Every argument is turned into text with toString, so a null element throws
		// NullPointerException.
		for (int i = 0; i < inStringArray.length; i++) {
			argvString.add(inStringArray[i].toString());
		}
		ret = this.nativeCallObjectFunction(this.nativeHandle, functionName, outStringArray, argvString.toArray());
		if (ret) {
			outString.value = (String) outStringArray[0];
		}
		return ret;
	}

	public void controlInitFinished() {
		this.control.controlInitFinished();
	}

	public void create(MOMLUIGLControl control) {
		// A null control is ignored and leaves both the control and the handle unchanged.
		if (control == null) {
			return;
		}
		this.control = control;
		this.nativeHandle = this.nativeCreate(this.control.uiElement);
	}

	public void render() {
		this.nativeRender(this.nativeHandle);
	}

	public void functionExecute(String key) {
		this.control.functionExecute(key);
	}

	public String getAttrValue(String key) {
		return this.control.getAttrValue(key);
	}

	public String[] getDataList(String dataKey, String displayKey) {

		return this.control.getDataList(dataKey, displayKey);
	}

	public void init(int obj_width, int obj_height) {
		// Does nothing until create has stored a control.
		if (control == null) {
			return;
		}
		this.nativeInit(this.nativeHandle, this.control.uiElement, obj_width, obj_height);
	}


	public void onDestroy() {
		this.nativeOnDestroy(this.nativeHandle);
	}

	public void onEvent(String eventName) {
		// Handler.post queues the task on the handler's looper, so the event fires after this call
		// returns.
		this.control.getHandler().post(new FireEventTask(this, eventName));
	}

	public void onTouchEvent(String event_type, int x, int y) {
		this.nativeOnTouchEvent(this.nativeHandle, event_type, x, y);
	}

	public void requestRender() {
		this.control.requestRender();
	}

	public void requestTexture(int image_id, String image_file, int tex_width, int tex_height) {
		this.control.requestTexture(image_id, image_file, tex_width, tex_height);
	}

	public void setAttrValue(String key, String value) {
		this.control.setAttrValue(key, value);
	}

	public void setDataSource(String source) {
		// Any exception from the control is printed and swallowed, so the caller never sees it.
		try {
			this.control.setDataSource(source);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setTexture(int[] texData) {
		this.nativeSetTexture(this.nativeHandle, texData);
	}
}
