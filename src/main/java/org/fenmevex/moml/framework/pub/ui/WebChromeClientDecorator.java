/*
 * Wraps another WebChromeClient and forwards each callback to it when one is set, otherwise to
 * WebChromeClientBase or the platform default. Return values, such as whether a JavaScript dialog
 * was handled, come straight from whichever handler ran. The file chooser and permission callbacks
 * go by a direct call when the delegate is itself a WebChromeClientBase, and by reflection on the
 * delegate's public methods otherwise; with no delegate the base fallbacks refuse. Reflection
 * failures are printed, not thrown.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import java.lang.reflect.Method;

// wrapper
public class WebChromeClientDecorator extends WebChromeClientBase {
	/**
	 * May be null, in which case every callback takes the inherited path; subclasses read it
	 * directly.
	 */
	protected WebChromeClient delegate;
	
	public WebChromeClientDecorator(WebChromeClient delegate)
	{
		this.delegate = delegate;
	}
	
	/**
	 * The delegate's value is returned as is, null included.
	 */
	public Bitmap getDefaultVideoPoster() {
		if (this.delegate != null) {
			return this.delegate.getDefaultVideoPoster();
		}
		else {
			return super.getDefaultVideoPoster();
		}
	}

	public View getVideoLoadingProgressView() {
		if (this.delegate != null) {
			return this.delegate.getVideoLoadingProgressView();
		}
		else {
			return super.getVideoLoadingProgressView();
		}
	}

	public void getVisitedHistory(ValueCallback<String[]> callback) {
		if (this.delegate != null) {
			this.delegate.getVisitedHistory(callback);
		}
		else {
			super.getVisitedHistory(callback);
		}
	}

	/**
	 * Closing the window is left entirely to the delegate when one is set.
	 */
	public void onCloseWindow(WebView window) {
		if (this.delegate != null) {
			this.delegate.onCloseWindow(window);
		}
		else {
			super.onCloseWindow(window);
		}
	}

	/**
	 * The older three-argument console callback is forwarded separately from the ConsoleMessage
	 * one, so a delegate sees whichever form WebView calls.
	 */
	public void onConsoleMessage(String message, int lineNumber, String sourceID) {
		if (this.delegate != null) {
			this.delegate.onConsoleMessage(message, lineNumber, sourceID);
		}
		else {
			super.onConsoleMessage(message, lineNumber, sourceID);
		}
	}

	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		if (this.delegate != null) {
			return this.delegate.onConsoleMessage(consoleMessage);
		}
		else {
			return super.onConsoleMessage(consoleMessage);
		}
	}

	/**
	 * Whether a new window is created depends only on the delegate's answer; without one the
	 * platform default applies.
	 */
	public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
		if (this.delegate != null) {
			return this.delegate.onCreateWindow(view, dialog, userGesture, resultMsg);
		}
		else {
			return super.onCreateWindow(view, dialog, userGesture, resultMsg);
		}
	}

	/**
	 * The quota updater is handed on unchanged, so the handler that runs is the one that must
	 * answer it.
	 */
	public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
		if (this.delegate != null) {
			this.delegate.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize, totalUsedQuota, quotaUpdater);
		}
		else {
			super.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize, totalUsedQuota, quotaUpdater);
		}
	}

	public void onGeolocationPermissionsHidePrompt() {
		if (this.delegate != null) {
			this.delegate.onGeolocationPermissionsHidePrompt();
		}
		else {
			super.onGeolocationPermissionsHidePrompt();
		}
	}

	/**
	 * The geolocation callback goes to the delegate untouched, and answering it is left to the
	 * delegate.
	 */
	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		if (this.delegate != null) {
			this.delegate.onGeolocationPermissionsShowPrompt(origin, callback);
		}
		else {
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}
	}

	public void onHideCustomView() {
		if (this.delegate != null) {
			this.delegate.onHideCustomView();
		}
		else {
			super.onHideCustomView();
		}
	}

	/**
	 * Here and in the three JavaScript dialog callbacks below, a true from the handler means it
	 * owns the result object and must confirm or cancel it.
	 */
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		if (this.delegate != null) {
			return this.delegate.onJsAlert(view, url, message, result);
		}
		else {
			return super.onJsAlert(view, url, message, result);
		}
	}

	public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
		if (this.delegate != null) {
			return this.delegate.onJsBeforeUnload(view, url, message, result);
		}
		else {
			return super.onJsBeforeUnload(view, url, message, result);
		}
	}

	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		if (this.delegate != null) {
			return this.delegate.onJsConfirm(view, url, message, result);
		}
		else {
			return super.onJsConfirm(view, url, message, result);
		}
	}

	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		if (this.delegate != null) {
			return this.delegate.onJsPrompt(view, url, message, defaultValue, result);
		}
		else {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
	}
	
	public boolean onJsTimeout() {
		if (this.delegate != null) {
			return this.delegate.onJsTimeout();
		}
		else {
			return super.onJsTimeout();
		}
	}
	
	/**
	 * Not a WebChromeClient method, so a base delegate is called directly and any other delegate
	 * gets its onPermissionRequest through reflection; with no delegate the request is denied.
	 */
	public void onPermissionRequestCompat(/*PermissionRequest*/ Object request)
	{
		if (this.delegate != null) {
			if (this.delegate instanceof WebChromeClientBase) {
				((WebChromeClientBase)this.delegate).onPermissionRequestCompat(request);
			}
			else {
				WebChromeClientDecoratorAPI21.callOnPermissionRequest(this.delegate, request);
			}
		} else {
			super.onPermissionRequestCompat(request);
		}		
	}
	
	/**
	 * Progress values, 0 to 100, pass through unchanged.
	 */
	public void onProgressChanged(WebView view, int newProgress) {
		if (this.delegate != null) {
			this.delegate.onProgressChanged(view, newProgress);
		}
		else {
			super.onProgressChanged(view, newProgress);
		}
	}

	public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
		if (this.delegate != null) {
			this.delegate.onReachedMaxAppCacheSize(spaceNeeded, totalUsedQuota, quotaUpdater);
		}
		else {
			super.onReachedMaxAppCacheSize(spaceNeeded, totalUsedQuota, quotaUpdater);
		}
	}

	public void onReceivedIcon(WebView view, Bitmap icon) {
		if (this.delegate != null) {
			this.delegate.onReceivedIcon(view, icon);
		}
		else {
			super.onReceivedIcon(view, icon);
		}
	}

	public void onReceivedTitle(WebView view, String title) {
		if (this.delegate != null) {
			this.delegate.onReceivedTitle(view, title);
		}
		else {
			super.onReceivedTitle(view, title);
		}
	}

	public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
		if (this.delegate != null) {
			this.delegate.onReceivedTouchIconUrl(view, url, precomposed);
		}
		else {
			super.onReceivedTouchIconUrl(view, url, precomposed);
		}
	}

	public void onRequestFocus(WebView view) {
		if (this.delegate != null) {
			this.delegate.onRequestFocus(view);
		}
		else {
			super.onRequestFocus(view);
		}
	}

	public void onShowCustomView(View view, CustomViewCallback callback) {
		if (this.delegate != null) {
			this.delegate.onShowCustomView(view, callback);
		}
		else {
			super.onShowCustomView(view, callback);
		}
	}
	
	/**
	 * A base delegate is called directly; any other is reached by reflection, and any failure or
	 * non-Boolean result counts as false.
	 */
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		if (this.delegate != null) {
			if (this.delegate instanceof WebChromeClientBase) {
				return ((WebChromeClientBase)this.delegate).onShowFileChooser(webView, filePathCallback, fileChooserParams);
			}
			else {
				try {
					// getMethod finds only public methods with exactly these parameter types on
					// the delegate's runtime class, inherited ones included.
					Method method = this.delegate.getClass().getMethod("onShowFileChooser", new Class[]{WebView.class, ValueCallback.class, FileChooserParams.class });
					Object result = method.invoke(this.delegate, new Object[]{webView, filePathCallback, fileChooserParams});
					if (result != null && result instanceof Boolean) {
						return ((Boolean) result).booleanValue();
					}
					else {
						return false;
					}
				}
				catch(Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		else {
			// With no delegate, WebChromeClientBase returns false.
			return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
		}
	}
	
	/**
	 * Same routing as onShowFileChooser but with no result; if reflection fails the exception is
	 * printed and uploadFile is not answered here.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadFile) {
		if (this.delegate != null) {
			if (this.delegate instanceof WebChromeClientBase) {
				((WebChromeClientBase)this.delegate).openFileChooser(uploadFile);
			}
			else {
				try {
					Method method = this.delegate.getClass().getMethod("openFileChooser", new Class[]{ValueCallback.class});
					method.invoke(this.delegate, new Object[]{uploadFile});
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// WebChromeClientBase answers null, meaning no file was chosen.
			super.openFileChooser(uploadFile);
		}		
	}
	
	/**
	 * Two-argument form, looked up reflectively by (ValueCallback, String).
	 */
	public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
		if (this.delegate != null) {
			if (this.delegate instanceof WebChromeClientBase) {
				((WebChromeClientBase)this.delegate).openFileChooser(uploadFile, acceptType);
			}
			else {
				try {
					Method method = this.delegate.getClass().getMethod("openFileChooser", new Class[]{ValueCallback.class, String.class});
					method.invoke(this.delegate, new Object[]{uploadFile, acceptType});
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			super.openFileChooser(uploadFile, acceptType);
		}		
	}
	/**
	 * Three-argument form with the capture hint, looked up reflectively by (ValueCallback, String,
	 * String).
	 */
	public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
		if (this.delegate != null) {
			if (this.delegate instanceof WebChromeClientBase) {
				((WebChromeClientBase)this.delegate).openFileChooser(uploadFile, acceptType, capture);
			}
			else {
				try {
					Method method = this.delegate.getClass().getMethod("openFileChooser", new Class[]{ValueCallback.class, String.class, String.class});
					method.invoke(this.delegate, new Object[]{uploadFile, acceptType, capture});
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			super.openFileChooser(uploadFile, acceptType, capture);
		}		
	}
}
