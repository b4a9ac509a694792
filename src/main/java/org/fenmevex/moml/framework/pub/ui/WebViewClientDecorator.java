/*
 * Routes WebView callbacks through a wrapped WebViewClient, so an existing client can be extended
 * without being changed. Each callback overridden here passes its arguments unchanged to the
 * delegate, or runs the inherited WebViewClient behaviour when there is no delegate. Subclasses
 * override only the callbacks they want to intercept, and can call super to keep the forwarding.
 * Callbacks not overridden here go straight to the base WebViewClient implementation and never
 * reach the delegate.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public abstract class WebViewClientDecorator extends WebViewClient{
	/**
	 * Client that each overridden callback forwards to. It may be null, in which case the
	 * inherited implementation runs instead. It is set once in the constructor and never changed.
	 */
	private WebViewClient delegate;

	/**
	 * Passing null makes the decorator behave like a plain WebViewClient.
	 */
	public WebViewClientDecorator(WebViewClient delegate) {
		this.delegate = delegate;
	}

	@Override
	public void doUpdateVisitedHistory(WebView view, String url,
			boolean isReload) {
		if (delegate != null) {
			delegate.doUpdateVisitedHistory(view, url, isReload);
		} else {
			super.doUpdateVisitedHistory(view, url, isReload);
		}
	}

	@Override
	public void onFormResubmission(WebView view, Message dontResend,
			Message resend) {
		if (delegate != null) {
			delegate.onFormResubmission(view, dontResend, resend);
		} else {
			super.onFormResubmission(view, dontResend, resend);
		}
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		if (delegate != null) {
			delegate.onLoadResource(view, url);
		} else {
			super.onLoadResource(view, url);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (delegate != null) {
			delegate.onPageFinished(view, url);
		} else {
			super.onPageFinished(view, url);
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (delegate != null) {
			delegate.onPageStarted(view, url, favicon);
		} else {
			super.onPageStarted(view, url, favicon);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		if (delegate != null) {
			delegate.onReceivedError(view, errorCode, description, failingUrl);
		} else {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
			String host, String realm) {
		if (delegate != null) {
			delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
		} else {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		if (delegate != null) {
			delegate.onReceivedSslError(view, handler, error);
		} else {
			super.onReceivedSslError(view, handler, error);
		}
	}

	@Override
	public void onScaleChanged(WebView view, float oldScale, float newScale) {
		if (delegate != null) {
			delegate.onScaleChanged(view, oldScale, newScale);
		} else {
			super.onScaleChanged(view, oldScale, newScale);
		}
	}

	@Override
	public void onTooManyRedirects(WebView view, Message cancelMsg,
			Message continueMsg) {
		if (delegate != null) {
			delegate.onTooManyRedirects(view, cancelMsg, continueMsg);
		} else {
			super.onTooManyRedirects(view, cancelMsg, continueMsg);
		}
	}

	@Override
	public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
		if (delegate != null) {
			delegate.onUnhandledKeyEvent(view, event);
		} else {
			super.onUnhandledKeyEvent(view, event);
		}
	}

	/**
	 * The delegate's answer is returned as is, so the delegate decides whether the host consumes
	 * the key event or the page receives it.
	 */
	@Override
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		if (delegate != null) {
			return delegate.shouldOverrideKeyEvent(view, event);
		} else {
			return super.shouldOverrideKeyEvent(view, event);
		}
	}

	/**
	 * Returning the delegate's result unchanged lets it decide whether the app handles the URL
	 * (true) or the WebView loads it (false).
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (delegate != null) {
			return delegate.shouldOverrideUrlLoading(view, url);
		} else {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
	
}
