/*
 * An Activity that hands its touch, key, result and lifecycle callbacks to a MOMLBaseActivity,
 * built in the constructor with this instance passed as both arguments. The platform Activity
 * behaviour for those callbacks runs only through the superX methods here, which call the
 * inherited implementations. The interface methods for loading, the MOMLView, the handler and
 * lifecycle-callback registration are forwarded to the base as well.
 */
package org.fenmevex.moml.framework.pub.core;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class MOMLActivity extends Activity implements IMOMLBaseActivityProxy {
	/**
	 * component
	 */
	private MOMLBaseActivity base;
	
	/**
	 * constructor
	 */
	public MOMLActivity() {
		super();
		// Built in the constructor, before onCreate, so base exists for every callback the
		// platform delivers.
		this.base = new MOMLBaseActivity(this, this);
	}

	/**
	 * Activity 이벤트 지원을 위하여 재정의한 메소드들. base 인스턴스로 갈아타도록 구성함.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return this.base.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		this.base.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Activity.onCreate is not called here. It runs only through superOnCreate, and the
		// platform throws SuperNotCalledException if it is never reached; the same holds for
		// onDestroy, onPause and onResume.
		this.base.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		this.base.onDestroy();
	}
	
	@Override
	protected void onPause() {
		this.base.onPause();
	}
	
	@Override
	protected void onResume() {
		this.base.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return this.base.onKeyDown(keyCode, event);
	}
	
	/**
	 * IMOMLBaseActivityProxy 인터페이스의 메소드 구현
	 */
	@Override
	public void loadUrl(String url) {
		this.base.loadUrl(url);
	}
	
	@Override
	public void loadApplication(String targetAppPackage) {
		this.base.loadApplication(targetAppPackage);
	}
	
	@Override
	public MOMLView getMomlView() {
		return this.base.getMomlView();
	}
	
	
	/**
	 * 성격이 다른 메소드들.
	 */
	@Override
	public void setMomlView(MOMLView momlView) {
		this.base.setMomlView(momlView);
	}
	
	@Override
	public void superOnCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void superOnDestroy() {
		super.onDestroy();
	}

	@Override
	public void superOnPause() {
		super.onPause();
	}
	
	@Override
	public void superOnResume() {
		super.onResume();
	}
	
	@Override
	public boolean superOnKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setHandler(MOMLUIObjectHandler handler) {
		this.base.setHandler(handler);
	}
	
	@Override
	public void superOnActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean superDispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void superOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
	
	@Override
	public void startActivityForResult(MOMLActivityResultHandler actResultHandler, Intent intent, int requestCode) {
		this.base.startActivityForResult(actResultHandler, intent, requestCode);
	}
	
	@Override
	public void superStartActivityForResult(Intent intent, int requestCode) {
		// Goes straight to the inherited platform call, unlike the three-argument overload, which
		// passes through the base.
		super.startActivityForResult(intent, requestCode);
	}
	
	@Override
	public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callbacks) {
		// Sends this Activity's callback registration to the base instead of the inherited
		// Activity method.
		this.base.registerActivityLifecycleCallbacks(callbacks);
	}
	
	@Override
	public void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callbacks) {
		this.base.unregisterActivityLifecycleCallbacks(callbacks);
	}
	

}
