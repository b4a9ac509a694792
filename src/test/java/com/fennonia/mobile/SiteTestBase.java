package com.fennonia.mobile;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.fennonia.mobile.addon.JBfunction;
import com.fennonia.server.SiteServer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Screens against the site's server stand-in: each test gets a fresh server (its own state) with
 * this JVM's hosts pointed at it, and is logged in the way MainActivity's login sync does it.
 */
public abstract class SiteTestBase {
	/**
	 * Each pair is an sno and a login name. A member's uuid is that name at example.com.
	 */
	protected static final String[][] MEMBERS = { { "1001", "sunny" }, { "2002", "jiyoung" }, { "3003", "minho" },
			{ "4004", "nayeon" }, { "5005", "junho" } };

	protected SiteServer server;
	protected final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
	protected Context app;

	@Before
	public void startSite() throws IOException {
		app = RuntimeEnvironment.getApplication();
		server = new SiteServer(new File("target"));
		// Port 0 takes any free port.
		server.start(0);
		server.pointHostsHere();
		// Every test starts logged in as 1001.
		login("1001");
	}

	@After
	public void stopSite() {
		// Each screen is paused, stopped and destroyed before the server goes. One that already
		// finished itself may throw, and that is ignored.
		for (ActivityController<?> controller : started) {
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already gone
			}
		}
		server.stop();
		// The proxy properties are cleared so the next test does not reach this stopped server
		// through them.
		for (String property : new String[] { "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort" }) {
			System.clearProperty(property);
		}
	}

	/** What MainActivity's login sync stores: user_sno and user_uuid (saveVariable.jbEmail). */
	protected void login(String sno) {
		PrefUtil.setPreferences(app, "user_sno", sno);
		PrefUtil.setPreferences(app, "user_uuid", uuid(sno));
	}

	protected static String uuid(String sno) {
		for (String[] m : MEMBERS) {
			if (m[0].equals(sno)) {
				return m[1] + "@example.com";
			}
		}
		// An unknown sno gets an empty uuid.
		return "";
	}

	/** Another member's request to the site, made the way the site takes it. */
	protected Map<String, Object> as(String sno, String endpoint, String... fields) {
		Map<String, String> f = new LinkedHashMap<String, String>();
		f.put("user_sno", sno);
		f.put("user_uuid", uuid(sno));
		// fields go as name, value pairs. An odd count throws ArrayIndexOutOfBoundsException. A
		// repeated name overwrites the earlier value, user_sno included.
		for (int i = 0; i < fields.length; i += 2) {
			f.put(fields[i], fields[i + 1]);
		}
		// This calls the site directly with no files, so the app sees it only as another member's
		// action.
		return server.site.call(endpoint, f, new HashMap<String, byte[]>(), "http://m.chatserver.example");
	}

	/** The INFO bundle MainActivity's routing builds from a link: its query fields, URL-decoded. */
	protected static Bundle info(String url) {
		Bundle b = new Bundle();
		// The split takes what follows the first '?'. A link without one throws. A value holding
		// '=' is cut there, and a field without '=' throws.
		for (String pair : url.split("\\?")[1].split("&")) {
			String[] kv = pair.split("=");
			b.putString(kv[0], JBfunction.getURLDecode(kv[1]));
		}
		return b;
	}

	/** Starts the screen the intent names (or type), as the system would; it is closed after the test. */
	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		// setClass overrides any component the intent names, so an intent taken from
		// getNextStartedActivity launches as type.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent.setClass(app, type)).setup();
		started.add(controller);
		return controller.get();
	}

	/**
	 * Runs the main looper until the condition holds: the app's requests run on other threads, and
	 * picasso delivers its images in batches after a delay, so the clock moves on as well.
	 */
	protected static void await(String what, Callable<Boolean> condition) throws Exception {
		// The deadline is 10 s of real time. The condition is checked before the deadline, so one
		// met in the last round still passes.
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for " + what);
			}
			// The real sleep gives the request threads time. The 20 ms idle above moves the looper
			// clock.
			Thread.sleep(20);
		}
	}

	/** Lets the requests under way finish. */
	protected static void settle() throws InterruptedException {
		// 25 rounds of 20 ms, about half a second of real time, with the looper run between
		// rounds.
		for (int i = 0; i < 25; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	protected static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String alertMessage() {
		return shadowOf(alert()).getMessage().toString();
	}

	protected static Callable<Boolean> alertSays(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return alert() != null && alert().isShowing() && alertMessage().equals(text);
			}
		};
	}

	/** The latest toast says it (a plain toast, or the bookmark toast's text). */
	protected static Callable<Boolean> toastSays(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				Toast toast = ShadowToast.getLatestToast();
				// The bookmark toast has a custom view, and its textToShow text is compared
				// instead of the plain toast text.
				View custom = toast == null || toast.getView() == null ? null : toast.getView().findViewById(R.id.textToShow);
				return text.equals(custom != null ? ((TextView) custom).getText().toString() : ShadowToast.getTextOfLatestToast());
			}
		};
	}

	protected static void press(int which) {
		alert().getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** A small JPEG photo file, as a gallery or the camera leaves one. */
	protected static File photo(File file, int colour) throws IOException {
		// mkdirs lets the photo go into a directory that does not exist yet.
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(colour);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}
}
