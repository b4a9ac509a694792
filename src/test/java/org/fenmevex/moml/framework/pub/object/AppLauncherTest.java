/*
 * Tests the appLauncher script object by starting system activities on a Robolectric activity and
 * feeding results back. DOC declares done(type, ok, path), which stores its arguments in
 * userVariable.done; registering done as the onComplete listener lets each test read what the
 * launcher reported. finish takes the next activity started for result, checks its action,
 * delivers a result code and data, and settles the host so the listener has run. openUri is tested
 * with activity checking on and off, covering the store fallback, the confirmation popup and the
 * sms and tel conversions.
 */
package org.fenmevex.moml.framework.pub.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.fenmevex.moml.framework.MomlTestHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

/** appLauncher: camera, recorder, gallery and settings with their completion event, and openUri with the store fallback. */
@RunWith(RobolectricTestRunner.class)
public class AppLauncherTest {
	/**
	 * Joins type, ok and path with | so a single string shows all three.
	 */
	private static final String DOC = "<FUNCTION id=\"done(type, ok, path)\"><CMD cmd=\"userVariable.done = type + '|' + ok + '|' + path\"/></FUNCTION>"
			+ "<UILAYOUT><CONTAINER id=\"c\" layout=\"0,0,100,100\"/></UILAYOUT>";

	private static Intent finish(MomlTestHost h, String action, int result, Intent data) {
		// getNext removes the started intent, so each finish consumes exactly one launch and must
		// follow the exec that caused it.
		Intent started = shadowOf(h.activity).getNextStartedActivityForResult().intent;
		assertEquals(action, started.getAction());
		shadowOf(h.activity).receiveResult(started, result, data);
		// Settling lets the result reach the onComplete listener before the caller reads
		// userVariable.done.
		MomlTestHost.settle();
		return started;
	}

	@Test
	public void launchedActivitiesReportTheirResults() throws Exception {
		MomlTestHost h = MomlTestHost.withDocument(DOC);
		h.run("appLauncher.addEventListener('onComplete', 'function.done')");

		h.run("appLauncher.setSaveForImageCapture(1)");
		h.run("appLauncher.setSaveDirForImageCapture('storage:shots')");
		h.run("appLauncher.exec('imageCapture')");
		// peek leaves the intent in place for finish to consume; its EXTRA_OUTPUT uri names the
		// file the camera app is asked to write.
		Intent started = shadowOf(h.activity).peekNextStartedActivityForResult().intent;
		File photo = new File(((Uri) started.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// Creates the file at that path, as a camera app would, before the result is delivered.
		new FileOutputStream(photo).close();
		finish(h, MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_OK, null);
		String done = h.run("userVariable.done");
		// The reported path is in storage: form under the shots folder set above, with a numeric
		// name and a .jpg extension.
		assertTrue(done, done.matches("imageCapture\\|true\\|storage:shots/\\d+\\.jpg"));
		// The reported file is the one the camera intent was told to write.
		assertEquals(photo.getName(), new File(done).getName());

		ContentValues image = new ContentValues();
		image.put(MediaStore.Images.Media.DISPLAY_NAME, "pick.jpg");
		image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// A row inserted into the shadow media store yields a content uri, which the pick result
		// returns as its data.
		Uri picked = h.activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
		h.run("appLauncher.exec('albums')");
		finish(h, Intent.ACTION_PICK, Activity.RESULT_OK, new Intent().setData(picked));
		done = h.run("userVariable.done");
		// The picked image is reported as a storage: path whose file name begins with pick.
		assertTrue(done, done.matches("albums\\|true\\|storage:/\\S+/pick\\S*\\.jpg"));

		h.run("appLauncher.exec('audioRecorder')");
		finish(h, MediaStore.Audio.Media.RECORD_SOUND_ACTION, Activity.RESULT_CANCELED, null);
		// A cancelled result reports false and an empty path.
		assertEquals("audioRecorder|false|", h.run("userVariable.done"));
		h.run("appLauncher.exec('settings')");
		finish(h, Settings.ACTION_SETTINGS, Activity.RESULT_CANCELED, null);
		assertEquals("settings|false|", h.run("userVariable.done"));
	}

	@Test
	public void openUriFallsBackToTheStore() throws Exception {
		MomlTestHost h = MomlTestHost.withDocument(DOC);
		// With checkActivities on, Robolectric refuses to start an intent that nothing resolves,
		// so whether an app or store handles the uri matters here.
		shadowOf(h.activity.getApplication()).checkActivities(true);
		assertEquals("false", h.run("appLauncher.canOpenUri('kakaotalk://send')"));
		// no app and no store: false, nothing started, no popup
		assertEquals("false", h.run("appLauncher.openUri('kakaotalk://send', 'goInstallPage')"));
		assertEquals(null, shadowOf(h.activity).getNextStartedActivity());

		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.talk"));
		ResolveInfo storeApp = new ResolveInfo();
		storeApp.activityInfo = new ActivityInfo();
		storeApp.activityInfo.packageName = "com.android.vending";
		storeApp.activityInfo.name = "Store";
		// Registers a handler for the store's details intent so the fallback has somewhere to go.
		shadowOf(h.activity.getPackageManager()).addResolveInfoForIntent(store, storeApp);
		// openUri still answers false because the uri itself did not open, but the store intent
		// was started.
		assertEquals("false", h.run("appLauncher.openUri('kakaotalk://send', 'goInstallPage')"));
		assertEquals(store.getData(), shadowOf(h.activity).getNextStartedActivity().getData());

		// With askErrorPopup listed first, a dialog asks before anything starts; the store opens
		// only once its positive button is clicked.
		h.run("appLauncher.openUri('kakaotalk://send', 'askErrorPopup|goInstallPage')");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to install \"KakaoTalk\"?", shadowOf(dialog).getMessage());
		assertEquals(null, shadowOf(h.activity).getNextStartedActivity());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MomlTestHost.settle();
		assertEquals(store.getData(), shadowOf(h.activity).getNextStartedActivity().getData());

		// A scheme that nothing handles gives a popup that names the scheme.
		h.run("appLauncher.openUri('nowhere:x', 'askErrorPopup')");
		assertEquals("Can't open \"nowhere:\" URI scheme.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// With checking off any intent starts, so the two cases below test only how each uri is
		// turned into an intent.
		shadowOf(h.activity.getApplication()).checkActivities(false);
		assertEquals("true", h.run("appLauncher.openUri('sms:0101?body=hi', '')"));
		Intent sms = shadowOf(h.activity).getNextStartedActivity();
		// sms:0101?body=hi becomes SENDTO on smsto:0101, with the body query moved into the
		// sms_body extra.
		assertEquals(Intent.ACTION_SENDTO + " smsto:0101 hi", sms.getAction() + " " + sms.getData() + " " + sms.getStringExtra("sms_body"));
		assertEquals("true", h.run("appLauncher.openUri('tel:0102', '')"));
		// A tel uri opens the dialer rather than placing a call.
		assertEquals(Intent.ACTION_DIAL, shadowOf(h.activity).getNextStartedActivity().getAction());
	}
}
