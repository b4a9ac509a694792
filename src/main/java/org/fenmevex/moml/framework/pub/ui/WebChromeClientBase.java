/*
 * Supplies fallbacks that refuse what a page asks for: permission requests are denied,
 * onShowFileChooser returns false, and each older openFileChooser overload answers its callback
 * with null at once.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.lang.reflect.Method;

// implementation of fallback methods
public class WebChromeClientBase extends WebChromeClient {
	public WebChromeClientBase() {
	}
	private static void cancelFileChooser(ValueCallback<Uri> uploadFile)
	{
		(uploadFile).onReceiveValue(null);
	}
	
	/**
	 * Calls deny() by reflection so no PermissionRequest type is needed here; a null request is
	 * ignored and failures are printed.
	 */
	public void onPermissionRequestCompat(/*PermissionRequest*/ Object request)
	{
		if (request != null) {
			try {
				Method method = request.getClass().getMethod("deny", new Class[0]);
				method.invoke(request, new Object[0]);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		return false;
	}
	
	public void openFileChooser(ValueCallback<Uri> uploadFile)
	{
		cancelFileChooser(uploadFile);
	}

	public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType)
	{
		cancelFileChooser(uploadFile);
	}

	public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture)
	{
		cancelFileChooser(uploadFile);
	}
}
