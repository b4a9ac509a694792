/*
 * An Android FrameLayout that hosts a MOML application and forwards its public calls to a
 * MOMLViewController created during construction. Construction reads the optional applicationInfo
 * and startUrl layout attributes and loads the first non-empty one, with applicationInfo taking
 * priority. Lifecycle callbacks pass configuration changes, layout and detach on to the
 * controller, and each of them first checks that the controller exists.
 */
package org.fenmevex.moml.framework.pub.core;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import org.fenmevex.moml.core.framework.MOMLViewController;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLView extends FrameLayout
{
	private MOMLViewController core;

	public MOMLView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public MOMLView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}
	
	public MOMLView(Context context) {
		super(context);
		initView(context, null);
	}

	private void initView(Context context, AttributeSet attrs)
	{
		// In the layout editor preview no controller is created and core stays null, which is why
		// the lifecycle overrides check core before using it.
		if (isInEditMode()) {
			return;
		}
		// If controller setup throws, the exception is only printed and construction continues to
		// the attribute loading below.
		try {
			core = new MOMLViewController(this);
			core.initialize(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String applicationInfo = null;
		String startUrl = null;
		if (attrs != null) {
			String attrName;
			int size = attrs.getAttributeCount(); 
			// Attributes are matched by bare name whatever their namespace, and a later duplicate
			// overwrites an earlier one.
			for (int i = 0; i < size; i++) {
				attrName = attrs.getAttributeName(i);
				if (attrName.equals("applicationInfo")) {
					applicationInfo = attrs.getAttributeValue(i);
				} else if (attrName.equals("startUrl")) {
					startUrl = attrs.getAttributeValue(i);
				}
			}
		}
		
		// With both attributes set, only the application is loaded and startUrl is ignored.
		if (MOMLMisc.isNotEmpty(applicationInfo)) {
			loadApplication(applicationInfo);
		} else if (MOMLMisc.isNotEmpty(startUrl)) {
			loadUrl(startUrl);
		}

	}

	public void addUIObjectHandler(String windowType, MOMLUIObjectHandler handler)
	{
		core.registerHandler(windowType, handler);
	}

	public String checkLicense(String licenseType, int reserved)
	{
		return core.getLicenseType(licenseType, reserved);
	}

	public MOMLObject findBaseObject(String objectName)
	{
		return core.getMOMLObject(objectName);
	}

	public MOMLUIObject findUIObject(String objectName)
	{
		return core.findUIObject(objectName);
	}

	public MOMLUIObject getRoot()
	{
		return core.getRootUIObject();
	}

	public MOMLUIContainer getRootContainer()
	{
		return core.getRootContainer();
	}

	/**
	 * Failures from the controller are printed here rather than thrown, unlike loadUrl, which lets
	 * them propagate.
	 */
	public void loadApplication(String provisionURL)
	{
		try {
			core.loadApp(provisionURL);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void loadUrl(String startUrl)
	{
		core.loadUrl(startUrl);
	}

	public void onActivate(boolean state)
	{
		core.onActivityStateChanged(state);
	}

	@Override protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if (core != null) {
			core.onOrientationChanged();
		}
	}

	/**
	 * The controller is destroyed before the superclass finishes detaching.
	 */
	@Override protected void onDetachedFromWindow() {
		if (core != null) {
			core.destroy();
		}
		super.onDetachedFromWindow();
	}

	/**
	 * The superclass lays out the children first, then the controller receives the changed flag
	 * for its soft keyboard update.
	 */
	@Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		if (core != null) {
			core.updateSoftKeyboard(changed);
		}
	}

	public boolean registerObjectComponent(String objectName, String url, String objId, Object api)
	{
		return core.dispatchComponentRequest(objectName, url, objId, api);
	}

	public boolean registerUIComponent(String componentType, String objName, String objId, Object api)
	{
		return core.dispatchComponentEvent(componentType, objName, objId, api);
	}

	public boolean relayKeyEvent(int keyCode, KeyEvent event)
	{
		return core.handleBackKey(keyCode, event);
	}
	
	public boolean unregisterObjectComponent(String componentType)
	{
		return core.canNavigateForward();
	}

	public boolean unregisterUIComponent(String objId)
	{
		return core.canNavigateBack();
	}

	public void userLeaveHint(boolean isHome)
	{
		core.setSoundPaused(isHome);
	}
}
