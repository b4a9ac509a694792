/*
 * Registered as an application-wide lifecycle callback, it forwards every activity's resume and
 * pause to a single MOMLUIWebView through onResumeWebView and onPauseWebView. The other five
 * callbacks do nothing. The Application reports each activity, so any activity's pause or resume
 * reaches this one web view.
 */
package org.fenmevex.moml.core.framework;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.fenmevex.moml.framework.pub.ui.MOMLUIWebView;

/**
 * Pauses and resumes a web view with its activity.
 */
public final class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {
	private MOMLUIWebView webView;

	public ActivityLifecycleHandler(MOMLUIWebView webView) {
		this.webView = webView;
	}

	public void onActivityResumed(Activity activity) {
		webView.onResumeWebView();
	}

	public void onActivityPaused(Activity activity) {
		webView.onPauseWebView();
	}

	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	public void onActivityStarted(Activity activity) {
	}

	public void onActivityStopped(Activity activity) {
	}

	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	public void onActivityDestroyed(Activity activity) {
	}
}
