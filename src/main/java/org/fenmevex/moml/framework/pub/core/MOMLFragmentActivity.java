/*
 * A FragmentActivity whose lifecycle, input and result callbacks forward to a MOMLBaseActivity
 * built with this activity as both host and proxy. The helper decides the behaviour and reaches
 * FragmentActivity's own implementations through the super-prefixed methods of
 * IMOMLBaseActivityProxy. Android requires super.onCreate, onResume, onPause and onDestroy to run,
 * so the helper must call the matching super methods from each forwarded callback.
 */
package org.fenmevex.moml.framework.pub.core;

import android.app.Application.ActivityLifecycleCallbacks;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class MOMLFragmentActivity extends FragmentActivity implements IMOMLBaseActivityProxy {
	/**
	 * Created during field initialization, before onCreate, with this activity passed as both
	 * arguments.
	 */
	private MOMLBaseActivity baseActivity = new MOMLBaseActivity(this, this);
	
	public MOMLFragmentActivity() {
		super();
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		return baseActivity.dispatchTouchEvent(ev);
	}

	public MOMLView getMomlView() {
		return baseActivity.getMomlView();
	}

	public void loadApplication(String path) {
		baseActivity.loadApplication(path);
	}
	
	public void loadUrl(String url) {
		baseActivity.loadUrl(url);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		baseActivity.onActivityResult(requestCode, resultCode, data);
	}

	protected void onCreate(Bundle savedInstanceState) {
		baseActivity.onCreate(savedInstanceState);
	}

	protected void onDestroy() {
		baseActivity.onDestroy();
	}

	public boolean onKeyDown(int key_code, KeyEvent event) {
		return baseActivity.onKeyDown(key_code, event);
	}

	protected void onPause() {
		baseActivity.onPause();
	}
	
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		baseActivity.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	protected void onResume() {
		baseActivity.onResume();
	}

	public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
		baseActivity.registerActivityLifecycleCallbacks(callback);
	}

	public void setHandler(MOMLUIObjectHandler handler) {
		baseActivity.setHandler(handler);
	}

	public void setMomlView(MOMLView momlView) {
		baseActivity.setMomlView(momlView);		
	}
	
	/**
	 * Takes a MOMLActivityResultHandler along with the intent; the framework's own call is reached
	 * through superStartActivityForResult.
	 */
	public void startActivityForResult(MOMLActivityResultHandler handler, Intent intent, int requestCode) {
		baseActivity.startActivityForResult(handler, intent, requestCode);
	}
	
	public void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
		baseActivity.unregisterActivityLifecycleCallbacks(callback);
	}

	// proxy
	public boolean superDispatchTouchEvent(MotionEvent ev) {
		// Lets the helper fall through to FragmentActivity's normal touch dispatch.
		return super.dispatchTouchEvent(ev);
	}

	public void superOnActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void superOnCreate(Bundle savedInstanceState) {
		// Must be reached from the helper's onCreate, or Android raises an error for the missing
		// super call.
		super.onCreate(savedInstanceState);
	}

	public void superOnDestroy() {
		super.onDestroy();
	}

	public boolean superOnKeyDown(int key_code, KeyEvent event) {
		return super.onKeyDown(key_code, event);
	}

	public void superOnPause() {
		super.onPause();
	}

	public void superOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		
	}

	public void superOnResume() {
		super.onResume();
	}

	public void superStartActivityForResult(Intent intent, int requestCode) {
		// Calls the framework's own startActivityForResult, which the handler-taking overload
		// above does not override.
		super.startActivityForResult(intent, requestCode);
	}
}
