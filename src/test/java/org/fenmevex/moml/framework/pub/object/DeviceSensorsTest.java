/*
 * Checks the device objects against Robolectric's shadowed system services. Each test sets shadow
 * state or sends shadow events, then reads the objects' properties through script text. Callbacks
 * are registered with addEventListener or updateFunction and run the DOC functions, which write
 * into userVariable. After MomlTestHost.settle runs posted work, userVariable shows whether a
 * callback ran, with what values and how often. The sensor test adds its sensors to the shadow
 * sensor manager before it builds the host.
 */
package org.fenmevex.moml.framework.pub.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Collections;

import org.fenmevex.moml.framework.MomlTestHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

/** device.gps, the sensors, telephony and the joined device objects on the shadowed phone. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSensorsTest {
	/**
	 * moved joins its three arguments with commas into pos, and shaken does the same for the axis
	 * values. Each tick call appends one x to ticks, so the number of x's counts callbacks.
	 */
	private static final String DOC = "<FUNCTION id=\"moved(lat, lon, addr)\"><CMD cmd=\"userVariable.pos = lat + ',' + lon + ',' + addr\"/></FUNCTION>"
			+ "<FUNCTION id=\"tick\"><CMD cmd=\"userVariable.ticks = userVariable.ticks + 'x'\"/></FUNCTION>"
			+ "<FUNCTION id=\"shaken(x, y, z)\"><CMD cmd=\"userVariable.shake = x + ',' + y + ',' + z\"/></FUNCTION>"
			+ "<UILAYOUT><CONTAINER id=\"c\" layout=\"0,0,100,100\"/></UILAYOUT>";

	@Test
	public void gpsStartsReportsFixesAndStops() throws Exception {
		MomlTestHost h = MomlTestHost.withDocument(DOC);
		LocationManager lm = (LocationManager) h.activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// Before any permission request the status is notDetermined.
		assertEquals("notDetermined", h.run("device.gps.status"));
		// start asks for the permission first and starts nothing until it is granted
		h.run("device.gps.start()");
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(h.activity).getLastRequestedPermission().requestedPermissions[0]);
		assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());
		// A request that has not been granted leaves the status at userDenied.
		assertEquals("userDenied", h.run("device.gps.status"));

		shadowOf(h.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// With the permission granted, only the GPS provider is enabled (set above), so the status
		// reads gpsOnly.
		assertEquals("gpsOnly|true", h.run("device.gps.status + '|' + device.gps.enabled"));
		h.run("device.gps.addEventListener('onChange', 'function.moved')");
		h.run("device.gps.start()");
		// start registers exactly one listener, on the GPS provider.
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.5);
		fix.setLongitude(127.25);
		fix.setAccuracy(5);
		// The shadow delivers the fix to the registered listener, and settle lets the onChange
		// callback run.
		shadowOf(lm).simulateLocation(fix);
		MomlTestHost.settle();
		// the shadowed geocoder knows no addresses
		assertEquals("37.5,127.25,No address found", h.run("userVariable.pos"));
		// The numbers print without a trailing .0, so an accuracy of 5 reads 5.
		assertEquals("37.5|127.25|5", h.run("device.gps.latitude + '|' + device.gps.longitude + '|' + device.gps.accuracy"));

		h.run("device.gps.stop()");
		// stop removes the listener from every provider.
		assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());
	}

	@Test
	public void sensorsReportReadingsAndCallBack() throws Exception {
		SensorManager sm = (SensorManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(accel).setName("Accel-1");
		shadowOf(accel).setMaximumRange(40f);
		Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		Sensor near = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(near).setName("Prox-1");
		Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		ShadowSensorManager ssm = shadowOf(sm);
		ssm.addSensor(accel);
		ssm.addSensor(light);
		ssm.addSensor(near);
		ssm.addSensor(compass);
		MomlTestHost h = MomlTestHost.withDocument(DOC);

		// The name and maximum range come from the shadow sensors, and 40f reads as 40.
		assertEquals("Accel-1|40|Prox-1", h.run("device.accelerometer.name + '|' + device.accelerometer.maximumRange + '|' + device.proximity.name"));
		h.run("device.accelerometer.addEventListener('onChange', 'function.shaken')");
		// updateFunction names a script function to run on each reading, alongside the onChange
		// listener.
		h.run("device.accelerometer.updateFunction('tick')");
		h.run("device.accelerometer.start()");
		// Readings reach scripts divided by 9.8 with their sign flipped: 9.8 gives -1.0, 4.9 gives
		// -0.5 and -9.8 gives 1.0.
		ssm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] { 9.8f, 4.9f, -9.8f }).build(), accel);
		MomlTestHost.settle();
		// The listener got the values with a .0 kept, and tick ran once.
		assertEquals("-1.0,-0.5,1.0|x", h.run("userVariable.shake + '|' + userVariable.ticks"));
		// The properties show the same values without a trailing .0.
		assertEquals("-1|-0.5|1", h.run("device.accelerometer.x + '|' + device.accelerometer.y + '|' + device.accelerometer.z"));
		h.run("device.accelerometer.stop()");
		// asking what the light sensor is starts no listening
		h.run("device.light.name + device.light.vendor");
		// An empty listener list means stop unregistered the accelerometer and the light reads
		// above registered nothing.
		assertTrue(ssm.getListeners().isEmpty());
		// the compatibility name is a second object over the same sensor, listening from its first read
		assertEquals("0", h.run("device.accelerometor.z"));
		// The single listener is the compatibility object's.
		assertEquals(1, ssm.getListeners().size());

		// Resetting ticks means the three events below are counted on their own.
		h.run("userVariable.ticks = ''");
		h.run("device.light.updateFunction('tick')");
		h.run("device.proximity.updateFunction('tick')");
		h.run("device.compass.updateFunction('tick')");
		// Before any event arrives, the readings are 0.
		assertEquals("0|0", h.run("device.light.intensity + '|' + device.proximity.distance"));
		ssm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] { 320f }).build(), light);
		ssm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(near, new float[] { 5f }).build(), near);
		// The compass values map in order to azimuth, pitch and roll.
		ssm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(compass, new float[] { 90f, 10f, -20f }).build(), compass);
		MomlTestHost.settle();
		// Three x's show that tick ran once for each of the three events.
		assertEquals("320|5|90|10|-20|xxx", h.run("device.light.intensity + '|' + device.proximity.distance + '|' + device.compass.azimuth + '|' "
				+ "+ device.compass.pitch + '|' + device.compass.roll + '|' + userVariable.ticks"));
	}

	@Test
	public void gsmUmtsReportsTelephony() throws Exception {
		MomlTestHost h = MomlTestHost.withDocument(DOC);
		TelephonyManager tm = (TelephonyManager) h.activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkOperatorName("Telco");
		shadowOf(tm).setSimOperatorName("SimCo");
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_HSPA);
		shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(tm).setIsNetworkRoaming(true);
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(31, 4021);
		shadowOf(tm).setCellLocation(cell);
		// Network type, phone type and call state read as lower-case words. The cell id is the
		// second value given to setLacAndCid, and the area code is the first.
		assertEquals("Telco|SimCo|hspa|gsm|ringing|true|4021|31", h.run("device.gsm.umts.networkName + '|' + device.gsm.umts.simName + '|' "
				+ "+ device.gsm.umts.networkType + '|' + device.gsm.umts.phoneType + '|' + device.gsm.umts.callState + '|' "
				+ "+ device.gsm.umts.networkRoaming + '|' + device.gsm.umts.gsmCellId + '|' + device.gsm.umts.gsmAreaCode"));
	}

	@Test
	public void broadcastDevicesReportAndCallBack() throws Exception {
		MomlTestHost h = MomlTestHost.withDocument(DOC);
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, 287).putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
		// The battery state is broadcast sticky before any receiver exists.
		h.activity.sendStickyBroadcast(battery);
		// a receiver is handed the sticky battery state when registered, and each change after
		h.run("device.battery.updateFunction('tick')");
		// The temperature extra, 287, reads as 28, and the status, plug and health constants read
		// as words.
		assertEquals("45/100|charging|USB|28|good", h.run("device.battery.level + '/' + device.battery.scale + '|' + device.battery.status + '|' "
				+ "+ device.battery.plugged + '|' + device.battery.temperature + '|' + device.battery.health"));
		h.activity.sendStickyBroadcast(new Intent(battery).putExtra(BatteryManager.EXTRA_LEVEL, 50)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL));
		MomlTestHost.settle();
		// xx is one tick for the sticky state handed over at registration plus one for this
		// change.
		assertEquals("50|full|xx", h.run("device.battery.level + '|' + device.battery.status + '|' + userVariable.ticks"));

		h.run("userVariable.ticks = ''");
		// The usb state is empty until a broadcast arrives.
		assertEquals("", h.run("device.usb.state"));
		h.run("device.usb.updateFunction('tick')");
		h.activity.sendBroadcast(new Intent(Intent.ACTION_UMS_CONNECTED));
		MomlTestHost.settle();
		// The connected broadcast sets the state and runs tick once.
		assertEquals("connected|x", h.run("device.usb.state + '|' + userVariable.ticks"));

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// A disabled adapter with no bonded devices reads as these two texts.
		assertEquals("not enable|not pairing", h.run("device.bluetooth.state + '|' + device.bluetooth.pairedDevice"));
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice headset = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(headset).setName("Headset");
		shadowOf(adapter).setBondedDevices(Collections.singleton(headset));
		// A paired device is listed as its name, a newline, then its address.
		assertEquals("enable|Headset\n00:11:22:33:44:55", h.run("device.bluetooth.state + '|' + device.bluetooth.pairedDevice"));
		h.run("device.bluetooth.updateFunction('tick')");
		h.run("device.bluetooth.startDiscovery()");
		BluetoothDevice phone = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
		shadowOf(phone).setName("Phone");
		h.activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, phone));
		MomlTestHost.settle();
		// ticks still holds the usb x, so xx means one bluetooth callback for the found device,
		// reported in the same name-and-address form.
		assertEquals("Phone\n66:77:88:99:AA:BB|xx", h.run("device.bluetooth.foundDevice + '|' + userVariable.ticks"));

		WifiManager wm = (WifiManager) h.activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("home");
		shadowOf(info).setLinkSpeed(54);
		shadowOf(info).setInetAddress(java.net.InetAddress.getByName("192.168.0.7"));
		shadowOf(wm).setConnectionInfo(info);
		android.net.wifi.ScanResult office = new android.net.wifi.ScanResult();
		office.SSID = "office";
		shadowOf(wm).setScanResults(Collections.singletonList(office));
		h.run("device.wifi.updateFunction('tick')");
		h.run("device.wifi.scan()");
		// The ssid keeps its quotes, the link speed gains Mbps, and each scan result's SSID is
		// followed by a newline. ticks is still not reset, so the third x is the wifi callback.
		assertEquals("enable|\"home\"|54Mbps|192.168.0.7|1|office\n|xxx", h.run("device.wifi.state + '|' + device.wifi.ssid + '|' + device.wifi.linkSpeed + '|' "
				+ "+ device.wifi.ipAddress + '|' + device.wifi.scanCount + '|' + device.wifi.scanResults + '|' + userVariable.ticks"));
		wm.setWifiEnabled(false);
		// With wifi off, the state and the ssid both read not enable.
		assertEquals("not enable|not enable", h.run("device.wifi.state + '|' + device.wifi.ssid"));
	}

	@Test
	public void screenAppsAndContactsAreRead() throws Exception {
		MomlTestHost h = MomlTestHost.withDocument(DOC);
		android.util.DisplayMetrics dm = h.activity.getResources().getDisplayMetrics();
		// The screen values match the activity's display metrics.
		assertEquals(dm.widthPixels + "x" + dm.heightPixels + "|" + dm.densityDpi, h.run("device.screen.width + 'x' + device.screen.height + '|' + device.screen.densityDpi"));
		// Index 1 gives an empty label and an empty version.
		assertEquals("Fennonia||", h.run("device.apk.label(0) + '|' + device.apk.label(1) + '|' + device.apk.version(1)"));

		RoboCursor people = new RoboCursor();
		people.setColumnNames(Arrays.asList(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME));
		people.setResults(new Object[][] { { "7", "Kim" }, { "9", "Lee" } });
		// The shadow resolver answers contact queries with this two-row cursor, which holds only
		// id and name columns.
		shadowOf(h.activity.getContentResolver()).setCursor(ContactsContract.Contacts.CONTENT_URI, people);
		// count reports the cursor's two rows.
		assertEquals("2", h.run("device.contact.count"));
		// Stripping the declaration keeps the comparison to the contact markup.
		String xml = h.run("contact.getXmlData('')").replaceAll("<\\?xml[^>]*\\?>", "");
		// With no other columns, every list under a contact is empty.
		String lists = "<PHONENUMBERLIST /><EMAILLIST /><ADDRESSLIST /><SCHEDULELIST /><MESSENGERLIST /><WEBSITELIST />";
		assertEquals("<DATA><CONTACTLIST><CONTACT><ID>7</ID><NAME>Kim</NAME>" + lists + "</CONTACT><CONTACT><ID>9</ID><NAME>Lee</NAME>" + lists
				+ "</CONTACT></CONTACTLIST></DATA>", xml);
		// device.contact.list with an empty name returns the same XML as contact.getXmlData.
		assertEquals(h.run("contact.getXmlData('')"), h.run("device.contact.list('')"));
		// a name selects by display name
		h.run("device.contact.list('Kim')");
		// The query that list passed is read back from the cursor: a display-name selection with
		// the given name as its one argument.
		assertEquals("display_name = ?|Kim", people.selection + "|" + people.selectionArgs[0]);
	}
}
