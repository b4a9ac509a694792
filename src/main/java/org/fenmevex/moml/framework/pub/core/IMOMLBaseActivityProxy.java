/*
 * Declares what an Activity offers to a delegate that handles its work: loading URLs or
 * applications, access to the MOMLView and handler, and result and lifecycle-callback routing.
 * Each superX method gives the delegate a way to run the Activity's inherited behaviour for a
 * callback the Activity itself overrides.
 */
package org.fenmevex.moml.framework.pub.core;

import android.app.Application.ActivityLifecycleCallbacks;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

public interface IMOMLBaseActivityProxy {
	void loadUrl(String url);
	void loadApplication(String targetAppPackage);
	MOMLView getMomlView();
	
	void superOnCreate(Bundle savedInstanceState);
	void superOnDestroy();
	boolean superDispatchTouchEvent(MotionEvent ev);
	boolean superOnKeyDown(int keyCode, KeyEvent event);
	void superOnActivityResult(int requestCode, int resultCode, Intent data);
	void superOnPause();
	void superOnResume();
	void superStartActivityForResult(Intent intent, int requestCode);
	void superOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
	
	void setMomlView(MOMLView momlView);
	void setHandler(MOMLUIObjectHandler handler);
	/**
	 * Takes a result handler together with the intent, unlike superStartActivityForResult.
	 */
	void startActivityForResult(MOMLActivityResultHandler actResultHandler, Intent intent, int requestCode);
	void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callbacks);
	void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callbacks);
}
