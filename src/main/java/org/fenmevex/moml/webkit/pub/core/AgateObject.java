package org.fenmevex.moml.webkit.pub.core;

import android.webkit.JavascriptInterface;

import org.fenmevex.moml.core.framework.WebKitObjectManager;
import org.fenmevex.moml.framework.pub.ui.MOMLUIWebView;

public class AgateObject {

	public static String TAG = "AgatePlugin";

	private WebKitObjectManager bridge;
	private MOMLUIWebView webView;
	private AgateObject$ReturnValue returnValue;

	public AgateObject(WebKitObjectManager bridge, MOMLUIWebView webView) {
		super();

		this.webView = webView;
		this.bridge = bridge;
	}

	public MOMLUIWebView getWebView() {
		return webView;
	}

	public String getJavascriptInterfaceNames() {
		return bridge.getObjectMappings();
	}

	public String getFunctionNames(String objectName) {
		return bridge.getApiNames(objectName);
	}

	public void setReturnValue(AgateObject$ReturnValue returnValue) {
		this.returnValue = returnValue;
	}

	public AgateObject$ReturnValue getReturnValue() {
		return returnValue;
	}

	@JavascriptInterface
	public void returnJavaScriptValue(String value) {
		returnValue.setValue(value);
	}

	@JavascriptInterface
	public void addEventListener(String key, String query,
			String funcName) {
		bridge.addEventListener(this, key, query, funcName);
	}

	@JavascriptInterface
	public void removeEventListener(String key, String query,
			String funcName) {
		bridge.removeEventListener(this, key, query, funcName);
	}
	
	@JavascriptInterface
	public String runScript(String callAction){
	   return bridge.evaluateOnMainThread(this, callAction);
	}
	
	@JavascriptInterface
	public String runAction(String callAction){
	   return runScript(callAction);
	}

	@JavascriptInterface
	public String exec(String... args) {
		return bridge.callObjectFunction(this, args);
	}
}
