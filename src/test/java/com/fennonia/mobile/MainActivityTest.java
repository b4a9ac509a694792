/*
 * Robolectric tests that start MainActivity the way the host does, find its MOML web view by full
 * id, and drive it through WebViewClient callbacks, key events, scripts and the looper clock.
 * Before each test, resetStatics clears MainActivity's static state so each start behaves as the
 * first one. The shared controller holds the latest started activity for newIntent.
 */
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.fennonia.mobile.addon.ChatActivity;
import com.fennonia.mobile.auction.AuctionMain;
import com.fennonia.mobile.auction.AuctionPopup;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** MainActivity started as the host starts it, its web view driven as the pages would drive it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The siteDeepLinksLoadAtStartAndLater test uses this controller to deliver later intents.
	 */
	static ActivityController<MainActivity> controller;

	/**
	 * These statics survive between activities in the same JVM; tests that start twice call this
	 * in between.
	 */
	static void resetStatics() {
		MainActivity.nowUrl = null;
		MainActivity.jbMainAlive = false;
		MainActivity.mainactivity = null;
		MainActivity.uiobj = null;
		ChatActivity.active = false;
	}

	/** Starts MainActivity (optionally with a launch intent) and lets its application load. */
	static MainActivity start(Intent intent) {
		// setup runs create, start and resume, and settle lets the MOML application finish
		// loading.
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		MomlTestHost.settle();
		// the permission request of the start
		while (shadowOf(controller.get()).getNextStartedActivity() != null) {
		}
		return controller.get();
	}

	/**
	 * This is a depth-first search that returns the first frame with that full id, or null.
	 */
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
		// The web view sits inside the MOML frame at this full id.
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
		// Starting the activity begins push registration and requests the mandatory permissions.
		assertEquals(RegIntentService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
		assertEquals(Arrays.asList(MainActivity.MANDATORY_PERMISSIONS), Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions));

		// a touch copies the site's settings again a second later; an empty one keeps the stored value
		a.getMomlView().getRootContainer().runScript("saveVariable.setSound = '0'");
		// The stored value changes only after touch advances the clock by a second.
		touch(web);
		assertEquals("0", PrefUtil.getPreferences(a, "setsound"));
		a.getMomlView().getRootContainer().runScript("saveVariable.setSound = ''");
		// An empty site value leaves "0" stored, and "setpush" keeps its default.
		touch(web);
		assertEquals("0", PrefUtil.getPreferences(a, "setsound"));
		assertEquals("1", PrefUtil.getPreferences(a, "setpush"));
	}

	static void touch(View v) {
		// Only ACTION_DOWN is dispatched; idling the main looper for a second then runs the
		// delayed copy.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	static Intent route(MainActivity a, String url) {
		WebView web = webView(a);
		// The client must claim the URL, which serves as the failure message; the test then reads
		// the intent it started.
		assertTrue(url, web.getWebViewClient().shouldOverrideUrlLoading(web, url));
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void linksOpenTheScreensTheBrowserAndTheStore() {
		MainActivity a = start(null);
		// Percent-encoded query values reach the INFO bundle decoded.
		Intent i = route(a, "sibakauction://open?p=%EA%B2%BD%EB%A7%A4&idx=3");
		assertEquals(AuctionMain.class.getName(), i.getComponent().getClassName());
		assertEquals("경매", i.getBundleExtra("INFO").getString("p"));
		assertEquals("3", i.getBundleExtra("INFO").getString("idx"));
		// A site http link carrying sibakchat=yes opens ChatActivity.
		i = route(a, "http://m.mobile-site.example/talk.php?sibakchat=yes&gcm_fuser_sno=5&gcm_fuser_name=%ED%99%8D&current_sid=s5");
		assertEquals(ChatActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("홍", i.getBundleExtra("INFO").getString("gcm_fuser_name"));
		assertEquals("s5", i.getBundleExtra("INFO").getString("current_sid"));
		// a parameter without a value, a link without a query
		i = route(a, "sibakchat://room?new&gcm_fuser_sno=6");
		// A parameter without '=' maps to "", and a link without a query still opens chat.
		assertEquals("", i.getBundleExtra("INFO").getString("new"));
		assertEquals("6", i.getBundleExtra("INFO").getString("gcm_fuser_sno"));
		assertEquals(ChatActivity.class.getName(), route(a, "sibakchat://room").getComponent().getClassName());

		// With open_new=Y, the full URL goes to an outside ACTION_VIEW.
		i = route(a, "http://news.example/a?b=1&open_new=Y");
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://news.example/a?b=1&open_new=Y", i.getDataString());
		// an installed app opens; a missing one is looked up in the store
		i = route(a, "intent://new1?url=x#Intent;scheme=new1app;package=com.fennonia.mobile;end");
		assertEquals("new1app://new1?url=x", i.getDataString());
		assertEquals("com.fennonia.mobile", i.getPackage());
		assertEquals("market://details?id=com.example.pay", route(a, "intent://pay#Intent;scheme=pay;package=com.example.pay;end").getDataString());
		assertEquals("market://details?id=com.example.pay", route(a, "market://details?id=com.example.pay").getDataString());

		WebView web = webView(a);
		// The pay page switches the text encoding to euc-kr and still loads in place; any other
		// page sets utf-8 back.
		web.getWebViewClient().shouldOverrideUrlLoading(web, "http://m.mobile-site.example/html/cash/pay.php");
		assertEquals("euc-kr", web.getSettings().getDefaultTextEncodingName());
		assertEquals("http://m.mobile-site.example/html/cash/pay.php", shadowOf(web).getLastLoadedUrl());
		web.getWebViewClient().shouldOverrideUrlLoading(web, "http://m.mobile-site.example/board.php");
		assertEquals("utf-8", web.getSettings().getDefaultTextEncodingName());
	}

	@Test
	public void loadErrorsShowTheErrorPageAndSslErrorsAsk() {
		MainActivity a = start(null);
		WebView web = webView(a);
		// An unsafe-resource error leaves the page as it is, while a host lookup error shows the
		// bundled error page.
		web.getWebViewClient().onReceivedError(web, WebViewClient.ERROR_UNSAFE_RESOURCE, "unsafe", MainActivity.MAIN_URL);
		MomlTestHost.settle();
		assertEquals(MainActivity.MAIN_URL, shadowOf(web).getLastLoadedUrl());
		web.getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", MainActivity.MAIN_URL);
		MomlTestHost.settle();
		assertEquals("file:///android_asset/moml/error.html", shadowOf(web).getLastLoadedUrl());

		final StringBuilder answers = new StringBuilder();
		// The handler records its calls in order, so the answers show which dialog button ran
		// which call.
		SslErrorHandler handler = new SslErrorHandler() {
			@Override
			public void proceed() {
				answers.append("proceed ");
			}

			@Override
			public void cancel() {
				answers.append("cancel ");
			}
		};
		web.getWebViewClient().onReceivedSslError(web, handler, null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.notification_error_ssl_cert_invalid), shadowOf(dialog).getMessage().toString());
		// The positive button proceeds and the negative one cancels, which gives "proceed cancel
		// ".
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		web.getWebViewClient().onReceivedSslError(web, handler, null);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("proceed cancel ", answers.toString());
	}

	@Test
	public void siteDeepLinksLoadAtStartAndLater() {
		String page = "http://m.mobile-site.example/mtime_talk_recently_list3.php";
		MainActivity a = start(new Intent(Intent.ACTION_VIEW, Uri.parse("new1app://new1?url=" + page)));
		WebView web = webView(a);
		assertEquals(page, shadowOf(web).getLastLoadedUrl());

		// The page load is completed first so a later deep link is treated as arriving after
		// start.
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		web.loadUrl(MainActivity.MAIN_URL);
		ShadowLooper.idleMainLooper();
		String later = "http://m.mobile-site.example/event.php?no=7&tab=2";
		// A site URL in a new intent is loaded, but a URL from another host is ignored and the
		// last page stays.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("new1app://new1?url=" + later)));
		assertEquals(later, shadowOf(web).getLastLoadedUrl());
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("new1app://new1?url=http://other.example/x.php")));
		assertEquals(later, shadowOf(web).getLastLoadedUrl());

		resetStatics();
		// A foreign URL given at start falls back to MAIN_URL.
		a = start(new Intent(Intent.ACTION_VIEW, Uri.parse("new1app://new1?url=http://other.example/x.php")));
		assertEquals(MainActivity.MAIN_URL, shadowOf(webView(a)).getLastLoadedUrl());
	}

	static boolean back(MainActivity a) {
		// The down event's result is returned; the up event is also sent so the key press
		// completes.
		boolean handled = a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
		return handled;
	}

	@Test
	public void backGoesBackThenAsksOnceOnTheHomePage() {
		MainActivity a = start(null);
		WebView web = webView(a);
		// the pages the web view has shown
		shadowOf(web).pushEntryToHistory(MainActivity.MAIN_URL);
		shadowOf(web).pushEntryToHistory("http://m.mobile-site.example/board.php");
		back(a);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertEquals(MainActivity.MAIN_URL, web.getOriginalUrl());

		// On the home page the first back only shows the exit prompt; after two seconds the prompt
		// lapses and shows again, and a second back within the window finishes.
		back(a);
		assertEquals("'뒤로'버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		ShadowToast.reset();
		back(a);
		assertEquals("'뒤로'버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		back(a);
		assertTrue(a.isFinishing());
	}

	@Test
	public void theAuctionPopupOpensOnceADay() {
		MainActivity a = start(null);
		WebView web = webView(a);
		String home = "http://m.mobile-site.example/mtime_index.php";
		// A popup time one hour old opens nothing, one 25 hours old opens AuctionPopup, and a
		// second page finish in the same run opens nothing.
		a.getSharedPreferences("auction_popup", 0).edit().putLong("popup_time", System.currentTimeMillis() - 3600000L).commit();
		web.getWebViewClient().onPageFinished(web, home);
		assertNull(shadowOf(a).getNextStartedActivity());

		resetStatics();
		a = start(null);
		web = webView(a);
		a.getSharedPreferences("auction_popup", 0).edit().putLong("popup_time", System.currentTimeMillis() - 25 * 3600000L).commit();
		web.getWebViewClient().onPageFinished(web, home);
		assertEquals(AuctionPopup.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		web.getWebViewClient().onPageFinished(web, home);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void afterLoginTheUserIsCopiedAndPushRegistersAgain() {
		MainActivity a = start(null);
		// This drains the service started at launch, so the later assertion sees the one started
		// after login.
		shadowOf(a).getNextStartedService();
		a.getMomlView().getRootContainer().runScript("userVariable.mbSex = '2'");
		a.getMomlView().getRootContainer().runScript("saveVariable.jbId = '77'");
		a.getMomlView().getRootContainer().runScript("saveVariable.jbEmail = 'kim@mail.example'");
		a.getMomlView().getRootContainer().runScript("saveVariable.setPush = '0'");
		WebView web = webView(a);
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		// Right after the login page the user is not copied yet; the copy and the new registration
		// come a second later.
		web.loadUrl("http://m.mobile-site.example/king/bbs/login_check.php");
		ShadowLooper.idleMainLooper();
		assertEquals("", PrefUtil.getPreferences(a, "user_sno"));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("2", PrefUtil.getPreferences(a, "mbSex"));
		assertEquals("77", PrefUtil.getPreferences(a, "user_sno"));
		assertEquals("kim@mail.example", PrefUtil.getPreferences(a, "user_uuid"));
		assertEquals("0", PrefUtil.getPreferences(a, "setpush"));
		assertEquals(RegIntentService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
	}
}
