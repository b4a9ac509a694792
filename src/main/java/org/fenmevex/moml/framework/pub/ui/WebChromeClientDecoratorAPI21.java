/*
 * Adds the platform onPermissionRequest callback to the decorator, routed like
 * onPermissionRequestCompat: a WebChromeClientBase delegate gets the compat call, any other
 * delegate is reached by reflection, and with no delegate the request is denied by the base class.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import java.lang.reflect.Method;

// wrapper
public class WebChromeClientDecoratorAPI21 extends WebChromeClientDecorator {

	public WebChromeClientDecoratorAPI21(WebChromeClient delegate) {
		super(delegate);
	}

	/**
	 * Shared with the parent decorator; a missing method or a failure inside the delegate is only
	 * printed.
	 */
	public static void callOnPermissionRequest(WebChromeClient delegate, /*PermissionRequest*/ Object request) {
		try {
			Method method = delegate.getClass().getMethod("onPermissionRequest", new Class[]{PermissionRequest.class});
			method.invoke(delegate, new Object[]{request});
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onPermissionRequest(PermissionRequest request)
	{
		if (this.delegate != null) {
			if (this.delegate instanceof WebChromeClientBase) {
				((WebChromeClientBase)this.delegate).onPermissionRequestCompat(request);
			}
			else {
				callOnPermissionRequest(this.delegate, request);
			}
		} else {
			super.onPermissionRequestCompat(request);
		}		
	}
}
