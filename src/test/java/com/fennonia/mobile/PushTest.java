/*
 * Drives push handling end to end under Robolectric: each test delivers a Firebase data message by
 * starting ExGcmListenerService with a MESSAGING_EVENT intent, then checks the notice it posts,
 * that notice's channel and the intent it opens, or the local broadcast sent in its place. Which
 * path a message takes depends on the activity the host reports in front, the setpush and setsound
 * preferences, and statics such as ChatActivity.active and MainActivity.nowUrl. Registration and
 * sound run in services the app only starts, so register() and the ExGcmSound steps must follow
 * the call that started them.
 */
package com.fennonia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import com.fennonia.mobile.addon.ChatActivity;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;

/** Push: the app's services run as the host runs them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * A chat link: the test expects the notice's INFO bundle to hold its query fields, with the
	 * percent-encoded name field decoded.
	 */
	static final String CHAT_URL = "http://m.mobile-site.example/mtime_talk.php?sibakchat=yes&gcm_fuser_sno=42&gcm_fuser_name=%ED%99%8D%EA%B8%B8%EB%8F%99&current_sid=s42";
	static final String EVENT_URL = "http://m.mobile-site.example/event.php?no=7";

	Application app;
	NotificationManager nm;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Static state is reset first. Push and sound are on by default and the launcher is in
		// front, so each test starts with the app in the background unless it changes that.
		MainActivityTest.resetStatics();
		PrefUtil.setPreferences(app, "setpush", "1");
		PrefUtil.setPreferences(app, "setsound", "1");
		inFront("com.android.launcher3.Launcher");
	}

	/** What the host reports as the activity in front. */
	void inFront(String className) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// A class name with the app's prefix is reported under the app's package and any other
		// under the launcher's; the single task replaces whatever list was set before.
		task.topActivity = new ComponentName(className.startsWith("com.fennonia") ? app.getPackageName() : "com.android.launcher3", className);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
	}

	/** Delivers a data message the way Firebase does: the service started by its intent. */
	void deliver(String contentUrl) {
		Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
		// The payload is one JSON string under the data extra, and only contentUrl varies between
		// calls; it decides between a chat notice and an event notice.
		intent.putExtra("data", "{\"title\":\"새 소식\",\"message\":\"본문\",\"tickerText\":\"티커\",\"emperor\":\"true\",\"user_sno2\":\"42\",\"contentUrl\":\"" + contentUrl + "\"}");
		// startCommand runs the service's handling on this thread; idling the main looper
		// afterwards runs any work it posted to the main thread.
		Robolectric.buildService(ExGcmListenerService.class, intent).create().startCommand(0, 1);
		ShadowLooper.idleMainLooper();
	}

	List<String> listen(String... actions) {
		final List<String> got = new ArrayList<String>();
		BroadcastReceiver r = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				// A missing extra concatenates as the text null, so an entry reads like
				// registrationGenerating:null:null.
				got.add(i.getAction() + ":" + i.getStringExtra("token") + ":" + i.getStringExtra("gcm_fuser_sno"));
			}
		};
		for (String a : actions) {
			// The same receiver is registered once per action, so the returned list gathers every
			// action in arrival order and keeps filling after listen returns.
			LocalBroadcastManager.getInstance(app).registerReceiver(r, new IntentFilter(a));
		}
		return got;
	}

	HashSet<String> topics() {
		// Copied into a new set so the result compares by value and later writes to the preference
		// do not change it; an absent key gives an empty set.
		return new HashSet<String>(app.getSharedPreferences("firebase_messaging", 0).getStringSet("topics", new HashSet<String>()));
	}

	void register() {
		// Needs an earlier call that started RegIntentService. The next started service is taken
		// off the queue and checked, then run synchronously through handleIntent.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(RegIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(RegIntentService.class, started).create().handleIntent();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void registrationStoresTheTokenAndFollowsTheSex() {
		MainActivity main = MainActivityTest.start(null);
		List<String> got = listen("registrationGenerating", "registrationComplete");
		// With mbSex 2 the female topic must be subscribed alongside notice-for-all.
		PrefUtil.setPreferences(app, "mbSex", "2");
		register();
		String token = app.getSharedPreferences("firebase_instance_id", 0).getString("token", null);
		assertNotNull(token);
		assertEquals(token, main.getMomlView().getRootContainer().runScript("saveVariable.deviceToken"));
		assertEquals(new HashSet<String>(Arrays.asList("notice-for-all", "notice-for-female")), topics());
		// The generating broadcast carries no token; the complete one carries the token saved in
		// firebase_instance_id, the same value the page reads as saveVariable.deviceToken.
		assertEquals(Arrays.asList("registrationGenerating:null:null", "registrationComplete:" + token + ":null"), got);

		// a token refresh registers again; the sex changed meanwhile, then is unknown
		PrefUtil.setPreferences(app, "mbSex", "1");
		// A token refresh event starts RegIntentService again, and register() then runs it.
		Robolectric.buildService(ExInstanceIDListenerService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
		register();
		assertEquals(new HashSet<String>(Arrays.asList("notice-for-all", "notice-for-male")), topics());
		PrefUtil.setPreferences(app, "mbSex", "");
		// MainActivity can also restart registration; with mbSex empty every topic is dropped,
		// notice-for-all included.
		main.getInstanceIdToken();
		register();
		assertEquals(new HashSet<String>(), topics());
	}

	@Test
	public void chatPushOpensTheChatOrRefreshesTheOpenOne() {
		deliver(CHAT_URL);
		assertNotNull(nm.getNotificationChannel("alarm_chat"));
		// Chat and event notices are both looked up under id 4237.
		Notification n = shadowOf(nm).getNotification(4237);
		assertEquals("alarm_chat", n.getChannelId());
		assertEquals("새 소식", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(Notification.PRIORITY_MAX, n.priority);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		Bundle info = open.getBundleExtra("INFO");
		// The sender name arrives percent-encoded in the link and must come out decoded in the
		// bundle.
		assertEquals("홍길동", info.getString("gcm_fuser_name"));
		assertEquals("42", info.getString("gcm_fuser_sno"));
		assertEquals("s42", info.getString("current_sid"));

		// the chat screen in front gets the message instead of a notice
		nm.cancelAll();
		// Both the static active flag and the front task point to the chat screen; only the case
		// where they agree is covered.
		ChatActivity.active = true;
		inFront(ChatActivity.class.getName());
		List<String> got = listen("Msg");
		deliver(CHAT_URL);
		// In place of a notice, the open chat gets a local Msg broadcast that carries the sender
		// number and no token.
		assertEquals(Arrays.asList("Msg:null:42"), got);
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void otherPushOpensTheSiteLinkAndNothingShowsWhenPushIsOff() {
		deliver(EVENT_URL);
		Notification n = shadowOf(nm).getNotification(4237);
		assertEquals("alarm_event", n.getChannelId());
		assertNotNull(nm.getNotificationChannel("alarm_event"));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		// Links other than chat links are wrapped in the new1app deep link, which the package
		// manager resolves to MainActivity.
		assertEquals("new1app://new1?url=" + EVENT_URL, open.getDataString());
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
		// The mask lets other flags vary; only these three must be set.
		assertEquals(flags, open.getFlags() & flags);
		assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);

		// with no task left (the app swiped away) the notice still shows
		nm.cancelAll();
		// An empty task list must be treated like the app being in the background, so the notice
		// still shows.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(new ArrayList<ActivityManager.RunningTaskInfo>());
		deliver(EVENT_URL);
		assertEquals("alarm_event", shadowOf(nm).getNotification(4237).getChannelId());

		nm.cancelAll();
		// With setpush 0, neither a chat message nor an event message posts anything.
		PrefUtil.setPreferences(app, "setpush", "0");
		deliver(EVENT_URL);
		deliver(CHAT_URL);
		assertEquals(0, shadowOf(nm).size());
	}

	/** Waits for the threads that hold a push back a second while the main screen is in front. */
	static void awaitMainScreenDelay() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Matches threads whose class is nested in ExGcmListenerService, as its binary name
			// holds the outer name followed by a dollar sign. Joining them waits out the delay,
			// and idling the looper then runs whatever they posted.
			if (t.getClass().getName().startsWith(ExGcmListenerService.class.getName() + "$")) {
				t.join();
			}
		}
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void onTheMainScreenTalkPagesHoldBackAllButChatPushes() throws Exception {
		MainActivityTest.start(null);
		inFront(MainActivity.class.getName());
		// nowUrl names a talk page, the case in which pushes other than chat are held back on the
		// main screen.
		MainActivity.nowUrl = "http://m.mobile-site.example/mtime_talk_iframe.php?x=1";
		deliver(EVENT_URL);
		awaitMainScreenDelay();
		// The event push is dropped, not only delayed: nothing is posted even after the delay
		// threads have finished.
		assertNull(shadowOf(nm).getNotification(4237));
		deliver(CHAT_URL);
		awaitMainScreenDelay();
		assertEquals("alarm_chat", shadowOf(nm).getNotification(4237).getChannelId());
	}

	@Test
	public void theSoundPlaysOnceAndALockedScreenWakes() {
		// Restricted input mode is how the shadow keyguard reports a locked screen, which should
		// make the service vibrate and take a lock that wakes the screen.
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		deliver(EVENT_URL);
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		// The lock's flags are not public, so the mFlags field is read by reflection and masked
		// for ACQUIRE_CAUSES_WAKEUP.
		assertEquals(PowerManager.ACQUIRE_CAUSES_WAKEUP, (Integer) ReflectionHelpers.getField(lock, "mFlags") & PowerManager.ACQUIRE_CAUSES_WAKEUP);

		Intent sound = shadowOf(app).getNextStartedService();
		assertEquals(ExGcmSound.class.getName(), sound.getComponent().getClassName());
		Uri push = Uri.parse("android.resource://com.fennonia.mobile/" + R.raw.push_sound);
		// The shadow player can prepare only a source it has media info for: here a 400 ms
		// duration with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, push), new ShadowMediaPlayer.MediaInfo(400, 0));
		ExGcmSound service = Robolectric.buildService(ExGcmSound.class, sound).create().startCommand(0, 1).get();
		assertTrue(service.player.isPlaying());
		assertEquals(DataSource.toDataSource(app, push), shadowOf(service.player).getDataSource());
		// Advancing 500 ms passes the end of the 400 ms track, after which the service must have
		// stopped itself.
		ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertTrue(shadowOf(service).isStoppedBySelf());

		// no sound with the sound setting off
		PrefUtil.setPreferences(app, "setsound", "0");
		deliver(EVENT_URL);
		// The ExGcmSound intent was already taken off the queue above, so any service found here
		// would come from this delivery.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void pushActivityForwardsItsLinkToMainActivity() {
		Intent intent = new Intent(app, PushActivity.class).putExtra("contentUrl", EVENT_URL);
		PushActivity push = Robolectric.buildActivity(PushActivity.class, intent).setup().get();
		Intent next = shadowOf(push).getNextStartedActivity();
		assertEquals("new1app://new1?url=" + EVENT_URL, next.getDataString());
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
		// Unlike the notice's intent, only NEW_TASK and CLEAR_TOP are required here.
		assertEquals(flags, next.getFlags() & flags);
		assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
		assertTrue(push.isFinishing());
	}
}
