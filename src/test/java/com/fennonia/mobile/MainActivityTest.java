package com.fennonia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.fenmevex.moml.core.framework.LayoutFrame;
import org.fenmevex.moml.framework.MomlTestHost;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import com.fennonia.mobile.addon.ChatActivity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/** MainActivity started as the host starts it, its web view driven as the pages would drive it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	static ActivityController<MainActivity> controller;

	static void resetStatics() {
		MainActivity.nowUrl = null;
		MainActivity.jbMainAlive = false;
		MainActivity.mainactivity = null;
		MainActivity.uiobj = null;
		ChatActivity.active = false;
	}

	/** Starts MainActivity (optionally with a launch intent) and lets its application load. */
	static MainActivity start(Intent intent) {
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		MomlTestHost.settle();
		return controller.get();
	}

	static LayoutFrame find(View v, String fullId) {
		if (v instanceof LayoutFrame && fullId.equals(((LayoutFrame) v).getFullId())) {
			return (LayoutFrame) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				LayoutFrame f = find(((ViewGroup) v).getChildAt(i), fullId);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	static WebView webView(MainActivity a) {
		LayoutFrame frame = find(a.getMomlView(), "root.navigation.main.webView");
		return frame == null ? null : (WebView) MOMLHelper.findViewByClass(frame, WebView.class);
	}

	@Before
	public void setUp() {
		resetStatics();
	}

	@Test
	public void startLoadsTheSiteInTheMomlWebView() {
		MainActivity a = start(null);
		WebView web = webView(a);
		assertNotNull(web);
		assertEquals(MainActivity.MAIN_URL, shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getUserAgentString().endsWith(" MobileApp/1.0 (com.fennonia.mobile)"));
		assertEquals("1", PrefUtil.getPreferences(a, "setpush"));
		assertEquals("1", PrefUtil.getPreferences(a, "setsound"));
		assertEquals(RegIntentService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
	}
}
