/*
 * Wraps a WebViewClient so that its web view is bound to a bridge AgateObject when the decorator
 * is built. Each time a page finishes loading, the bridge scripts are injected before the wrapped
 * client's onPageFinished runs.
 */
package org.fenmevex.moml.webkit.pub.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.fenmevex.moml.core.framework.WebKitObjectManager;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIWebView;
import org.fenmevex.moml.framework.pub.ui.WebViewClientDecorator;
import org.fenmevex.moml.webkit.pub.core.AgateObject;

public class AgateBridgeWebViewClientDecorator
  extends WebViewClientDecorator
{
  public static String TAG = "AgateBridgeWebViewClientDecorator";
  private MOMLContext momlContext;
  private AgateObject agateObject;
  private MOMLUIWebView webView;
  
  
  public AgateBridgeWebViewClientDecorator(MOMLContext momlContext, MOMLUIWebView webView, WebViewClient client)
  {
    super(client);
    this.momlContext = momlContext;
    this.webView = webView;
    // Binding happens once per decorator, and getAgateObject returns this same object afterwards.
    this.agateObject = WebKitObjectManager.getInstance(momlContext).bindWebView(webView);
  }
    
  public void onPageFinished(WebView view, String url)
  {
	   WebKitObjectManager.getInstance(momlContext).injectBridgeScripts(webView);
	   super.onPageFinished(view, url);
  }
  
  public AgateObject getAgateObject(){
	  return agateObject;
  }
  
}
