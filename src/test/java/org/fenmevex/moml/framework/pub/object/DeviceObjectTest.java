/*
 * Tests the device script object: system and toast popups, intents for web, phone, mail and sms,
 * logging, and identity and permission queries. Each test loads a document holding one container,
 * drives device through scripts, and inspects Robolectric shadows for dialogs, toasts, started
 * intents and sent messages. Popup button scripts run on click, so the host is settled before
 * userVariable is read. intentsAndLog sets a static log listener, which tearDown removes after
 * every test.
 */
package org.fenmevex.moml.framework.pub.object;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.fenmevex.moml.framework.MomlTestHost;
import org.fenmevex.moml.framework.pub.core.MOMLLogHandler;
import org.fenmevex.moml.framework.pub.core.OnLogListener;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

/** The device object: popups, toasts, intents, log, ids and permissions. */
@RunWith(RobolectricTestRunner.class)
public class DeviceObjectTest {
	private static final String DOC = "<UILAYOUT><CONTAINER id=\"c\" layout=\"0,0,100,100\"/></UILAYOUT>";

	@After
	public void tearDown() {
		MOMLLogHandler.setOnLogListenser(null);
	}

	@Test
	public void popupButtonsRunTheirScripts() throws Exception {
		MomlTestHost h = MomlTestHost.withDocument(DOC);
		// Button arguments are label:script; with the fifth argument empty, the second button
		// becomes the negative one.
		h.run("device.systemPopup('T', 'Sure?', 'Yes:userVariable.b = \\'yes\\'', 'No:userVariable.b = \\'no\\'', '')");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sure?", shadowOf(d).getMessage());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		MomlTestHost.settle();
		assertEquals("no", h.run("userVariable.b"));

		// With a third label, the second button moves to the neutral slot and the third, C with no
		// script, takes the negative slot.
		h.run("device.systemPopup('', 'Pick', 'A:userVariable.b = \\'a\\'', 'B:userVariable.b = \\'b\\'', 'C')");
		d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		MomlTestHost.settle();
		assertEquals("b", h.run("userVariable.b"));
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("C", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		// Given only a message, the dialog gets a single positive button with a default label.
		h.run("device.systemPopup('Just so')");
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Just so", shadowOf(d).getMessage());
		assertEquals("확인", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		h.run("device.toastPopup('Saved')");
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void intentsAndLog() throws Exception {
		final List<String> logs = new ArrayList<String>();
		MOMLLogHandler.setOnLogListenser(new OnLogListener() {
			@Override
			public void onLog(String name, String id, String message) {
				logs.add(name + "|" + id + "|" + message);
			}
		});
		MomlTestHost h = MomlTestHost.withDocument(DOC);
		// tel asks for the call permission first, and calls once it is granted
		h.run("device.tel('0101234')");
		// Without CALL_PHONE, tel starts the system permission request instead of the call.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(h.activity).getNextStartedActivity().getAction());
		shadowOf(h.activity.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
		// Each pair holds a script and the action and data of the intent it must start.
		String[][] calls = { { "device.web('http://example.com/a')", Intent.ACTION_VIEW + " http://example.com/a" },
				{ "device.tel('0101234')", Intent.ACTION_CALL + " tel:0101234" },
				{ "device.mail('a@example.com')", Intent.ACTION_SENDTO + " mailto:a@example.com" },
				{ "device.sms('0105555')", Intent.ACTION_SENDTO + " smsto:0105555" } };
		for (String[] c : calls) {
			h.run(c[0]);
			Intent i = shadowOf(h.activity).getNextStartedActivity();
			assertEquals(c[1], i.getAction() + " " + i.getData());
		}
		// with text, sms needs a phone with telephony; "send" opens the messaging app with the text
		h.run("device.sms('0106666', 'hi', 'send')");
		// Without the telephony feature, sms with text starts nothing.
		assertEquals(null, shadowOf(h.activity).getNextStartedActivity());
		shadowOf(h.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		h.run("device.sms('0106666', 'hi', 'send')");
		Intent i = shadowOf(h.activity).getNextStartedActivity();
		// The number goes into the smsto data and the text into the sms_body extra.
		assertEquals("smsto:0106666|hi", i.getData() + "|" + i.getStringExtra("sms_body"));

		// "background" sends through SmsManager, once per recipient
		shadowOf(h.activity.getApplication()).grantPermissions(android.Manifest.permission.SEND_SMS);
		// The recipients are split at ;; and sent in order, so the last message sent goes to 222.
		h.run("device.sms('111;;222', 'hello', 'background')");
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("222|hello", sent.getDestinationAddress() + "|" + sent.getText());

		logs.clear();
		h.run("device.log('one')");
		h.run("device.log('net', 'two')");
		// With one argument the id is MOML; with two, the first argument becomes the id.
		assertEquals("[device|MOML|one, device|net|two]", logs.toString());
	}

	@Test
	public void idsModelAndPermissions() throws Exception {
		// Build values are set before the document loads.
		ShadowBuild.setModel("Pixel X");
		ShadowBuild.setManufacturer("Maker");
		MomlTestHost h = MomlTestHost.withDocument(DOC);
		assertEquals("Pixel X|Maker", h.run("device.model + '|' + device.manufacturer"));
		TelephonyManager tm = (TelephonyManager) h.activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("356938035643809");
		shadowOf(tm).setLine1Number("01012345678");
		Settings.Secure.putString(h.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");

		// without READ_PHONE_STATE the id is ANDROID_ID, and the permission is asked for
		assertEquals("unasked", h.run("device.getPermissionStatus('android.permission.READ_PHONE_STATE')"));
		assertEquals("a1b2c3", h.run("device.deviceId"));
		assertArrayEquals(new String[] { android.Manifest.permission.READ_PHONE_STATE },
				shadowOf(h.activity).getLastRequestedPermission().requestedPermissions);
		assertEquals("denied", h.run("device.getPermissionStatus('android.permission.READ_PHONE_STATE')"));

		shadowOf(h.activity.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		// Once the permission is granted, id and phoneNumber come from the telephony manager.
		assertEquals("356938035643809|01012345678|granted", h.run("device.id + '|' + device.phoneNumber + '|' + "
				+ "device.getPermissionStatus('android.permission.READ_PHONE_STATE')"));
		// A device id made only of zeros falls back to ANDROID_ID as well.
		shadowOf(tm).setDeviceId("000000000000000");
		assertEquals("a1b2c3", h.run("device.id"));

		// requestPermission returns a status string at once, and these two permissions give
		// different ones.
		assertEquals("denied", h.run("device.requestPermission('android.permission.CAMERA')"));
		assertEquals("restricted", h.run("device.requestPermission('android.permission.READ_CONTACTS')"));
	}
}
