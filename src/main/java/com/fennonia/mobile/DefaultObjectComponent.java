/*
 * Wraps another MOMLComponent: initBase stores the Android context and the base component, and
 * getObjectApiInfo and callFunction hand their calls straight to that base, so initBase has to run
 * before either of them.
 */
package com.fennonia.mobile;

import android.content.Context;

import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * Object component that forwards every call to the base component it is given in initBase.
 */
public class DefaultObjectComponent implements MOMLComponent {

	protected MOMLComponent baseComponent;
	private Context context;

	public void initBase(Context context, MOMLComponent base, Object parent, MOMLObject objectInGroup) {
		this.context = context;
		this.baseComponent = base;
	}

	public ObjectApiInfo getObjectApiInfo() {
		return baseComponent.getObjectApiInfo();
	}

	public MOMLComponent getBase() {
		return baseComponent;
	}

	public Context getContext() {
		return context;
	}

	public String callFunction(String methodName, Object... params) {
		// The varargs array is passed on as one array, so the base sees the same parameters in the
		// same order.
		return baseComponent.callFunction(methodName, params);
	}
}
