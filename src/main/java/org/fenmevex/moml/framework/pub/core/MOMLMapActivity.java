/*
 * Map-based activity that hands its lifecycle, input, result and loading calls to a
 * MOMLBaseActivity delegate. Its overrides don't call their superclass versions themselves.
 * Instead the superXxx methods expose the MapActivity base implementations, so the delegate can
 * reach them without re-entering its own overrides.
 */
package org.fenmevex.moml.framework.pub.core;

import android.app.Application.ActivityLifecycleCallbacks;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.google.android.maps.MapActivity;

public class MOMLMapActivity extends MapActivity implements IMOMLBaseActivityProxy {

	private MOMLBaseActivity baseActivity;
	public MOMLMapActivity()
	{
		// The activity is passed as both arguments, and the delegate exists before any lifecycle
		// callback arrives.
		baseActivity = new MOMLBaseActivity(this, this);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return baseActivity.dispatchTouchEvent(event);
	}

	@Override
	public MOMLView getMomlView() {
		return baseActivity.getMomlView();
	}

	/**
	 * Required by MapActivity; this screen reports that no route is shown.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void loadApplication(String zipFilePath) {
		baseActivity.loadApplication(zipFilePath);
	}

	@Override
	public void loadUrl(String fileName) {
		baseActivity.loadUrl(fileName);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		baseActivity.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires super.onCreate to run during this call; here that happens only through
		// superOnCreate.
		baseActivity.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// As with onCreate, the superclass onDestroy, onPause and onResume run only when reached
		// through their superXxx counterparts.
		baseActivity.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return baseActivity.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		baseActivity.onPause();
	}

	@Override
	protected void onResume() {
		baseActivity.onResume();
	}

	@Override
	public void registerActivityLifecycleCallbacks(
			ActivityLifecycleCallbacks callback) {
		baseActivity.registerActivityLifecycleCallbacks(callback);
	}

	@Override
	public void setHandler(MOMLUIObjectHandler handler) {
		baseActivity.setHandler(handler);
	}

	@Override
	public void setMomlView(MOMLView momlView) {
		baseActivity.setMomlView(momlView);
	}

	@Override
	public void startActivityForResult(MOMLActivityResultHandler handler,
			Intent intent, int requestCode) {
		baseActivity.startActivityForResult(handler, intent, requestCode);
	}

	@Override
	public boolean superDispatchTouchEvent(MotionEvent event) 
	{
		// Calls the base implementation directly so the delegate doesn't recurse back into
		// dispatchTouchEvent.
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void superOnActivityResult(int requestCode, int resultCode,
			Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void superOnCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public void superOnDestroy() 
	{
		super.onDestroy();
		
	}

	@Override
	public boolean superOnKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void superOnPause() 
	{
		super.onPause();
		
	}

	/**
	 * Empty: permission results reach no base implementation.
	 */
	@Override
	public void superOnRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
	}

	@Override
	public void superOnResume() 
	{
		super.onResume();
		
	}

	@Override
	public void superStartActivityForResult(Intent intent, int requestCode) 
	{
		super.startActivityForResult(intent, requestCode);
		
	}

	@Override
	public void unregisterActivityLifecycleCallbacks(
			ActivityLifecycleCallbacks callback) {
		baseActivity.unregisterActivityLifecycleCallbacks(callback);
	}
}
