/*
 * Exposes one JavaScript-callable bridge object per web view and forwards listener registration,
 * script evaluation and function calls to a WebKitObjectManager. Values that page JavaScript sends
 * back go to whichever ReturnValue is currently installed with setReturnValue. The plain
 * ReturnValue only stores the string. AsyncReturnValue also posts the result to the main UI
 * handler and then reinstalls the sink it replaced. SyncReturnValue wakes a waiting thread or ends
 * a nested loop. A sink must be installed before returnJavaScriptValue runs, because that method
 * dereferences the field.
 */
package org.fenmevex.moml.webkit.pub.core;

import android.webkit.JavascriptInterface;

import org.fenmevex.moml.core.framework.WebKitObjectManager;
import org.fenmevex.moml.framework.pub.ui.MOMLUIWebView;
import org.fenmevex.moml.core.framework.ScriptResultRunnable;
import org.fenmevex.moml.framework.pub.core.ScriptObject;
import org.fenmevex.moml.core.framework.NestedLooper;

public class AgateObject {

	public static String TAG = "AgatePlugin";

	private WebKitObjectManager bridge;
	private MOMLUIWebView webView;
	/**
	 * The current result sink, which is null until setReturnValue is first called;
	 * AsyncReturnValue swaps it back to the previous sink after it fires.
	 */
	private AgateObject.ReturnValue returnValue;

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

	public void setReturnValue(AgateObject.ReturnValue returnValue) {
		this.returnValue = returnValue;
	}

	public AgateObject.ReturnValue getReturnValue() {
		return returnValue;
	}

	/**
	 * Invoked from page JavaScript and hands the value to the installed sink, so the sink type
	 * decides what happens next.
	 */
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
	
	/**
	 * Behaves exactly like runScript.
	 */
	@JavascriptInterface
	public String runAction(String callAction){
	   return runScript(callAction);
	}

	/**
	 * The varargs array is passed to the manager as-is, together with this object.
	 */
	@JavascriptInterface
	public String exec(String... args) {
		return bridge.callObjectFunction(this, args);
	}

	public static class AsyncReturnValue
	  extends AgateObject.ReturnValue
	{
	  private AgateObject owner;
	  private AgateObject.ReturnValue previous;
	  public ScriptObject script;
  
	  public AsyncReturnValue(AgateObject owner, ScriptObject script, AgateObject.ReturnValue previous)
	  {
	    this.owner = owner;
	    this.script = script;
	    this.previous = previous;
	  }
  
	  /**
	   * The order matters: the value is stored first so getValue works, then delivered on the UI
	   * thread, then the previous sink is restored. For example, with sink A installed and then
	   * async B created with previous A, B receiving "x" posts "x" and makes A current again.
	   */
	  public void setValue(String value)
	  {
	    super.setValue(value);
	    this.script.getMomlContext().mainUIHandler.post(new ScriptResultRunnable(this, value));
	    this.owner.setReturnValue(this.previous);
	  }
	}

	public static class SyncReturnValue
	  extends AgateObject.ReturnValue
	{
	  private NestedLooper loopHelper = new NestedLooper();
	  /**
	   * isLoop is set by loop() and isValid once a value arrives; isWait is never set inside this
	   * class, and when true setValue calls notify on this object.
	   */
	  public boolean isLoop;
	  public boolean isValid;
	  public boolean isWait;
  
	  public SyncReturnValue(AgateObject owner)
	  {
	  }
  
	  /**
	   * isLoop is set before blocking so that setValue knows to quit the nested loop; exceptions
	   * from the loop are swallowed.
	   */
	  public void loop()
	  {
	    this.isLoop = true;
	    try
	    {
	      this.loopHelper.runLoop();
	    }
	    catch (Exception e) {}
	  }
  
	  public void setValue(String value)
	  {
	    super.setValue(value);
	    this.isValid = true;
	    // A notify without holding the monitor would throw IllegalMonitorStateException, which is
	    // caught and ignored.
	    if (this.isWait) {
	      try
	      {
	        synchronized (this) {
	          notify();
	        }
	      }
	      catch (IllegalMonitorStateException e) {}
	    }
	    if (this.isLoop) {
	      this.loopHelper.quitLoop();
	    }
	  }
	}

	public static class ReturnValue
	{
	  private String value;
  
	  public String getValue()
	  {
	    return this.value;
	  }
  
	  public void setValue(String value)
	  {
	    this.value = value;
	  }
	}
}
