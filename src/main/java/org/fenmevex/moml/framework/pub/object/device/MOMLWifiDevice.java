/*
 * Gives scripts Wi-Fi connection details and access-point scanning through one WifiInfoProvider
 * owned by this object. Several connection values come through the provider's variants ending in
 * 2. A script runs scan to begin scanning, then reads the results with scanCount and scanResults.
 * Each method forwards one call.
 */
package org.fenmevex.moml.framework.pub.object.device;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.WifiInfoProvider;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * Script-facing "device.wifi" object; every value passes through to a WifiInfoProvider, and the
 * update function runs after each scan.
 */
public class MOMLWifiDevice extends BaseObject {
	public final static String CLASS_NAME = "org.fenmevex.moml.framework.pub.object.device.MOMLWifiDevice";
	
	public static ObjectApiInfo objApiInfo;
	
	/**
	 * Created in the constructor from the context and never replaced.
	 */
	private WifiInfoProvider wifiInfo;
	
	public MOMLWifiDevice(MOMLContext momlContext) {
		super(momlContext);
		
		wifiInfo = new WifiInfoProvider(momlContext);
	}
	
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("device.wifi", "1.1.0.dev", "1.1.0", "", MOMLWifiDevice.class.getSuperclass());
			// The true flag marks updateFunction, whose Java method takes a CallContext before the
			// callback name; the other nine methods take no script arguments.
			objApiInfo.registerMethod("updateFunction", null, true, 1, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("state", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("ipAddress", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("macAddress", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("ssid", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("bssid", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("linkSpeed", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("scanCount", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("scan", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("scanResults", null, 0, "1.1.0.dev", "1.1.0", "");
		}
		return objApiInfo;
	}
	
	@Override
	public String getDefaultName() {
		return "device.wifi";
	}
	
	public void updateFunction(CallContext context, String callbackName) {
		wifiInfo.setCallback(context, callbackName);
	}
	
	/**
	 * "enable" or "not enable"; the other values read "not enable" too while Wi-Fi is off.
	 */
	public String state() {
		return wifiInfo.getWifiState();
	}
	
	public String ipAddress() {
		// Uses the provider's getIpAddress2, which returns a String.
		return wifiInfo.getIpAddress2();
	}
	
	public String macAddress() {
		return wifiInfo.getMacAddress2();
	}
	
	public String ssid() {
		return wifiInfo.getSsid();
	}
	
	public String bssid() {
		return wifiInfo.getBssid();
	}
	
	public String linkSpeed() {
		// linkSpeed is returned as a String from getLinkSpeed2, not as a number.
		return wifiInfo.getLinkSpeed2();
	}
	
	public int scanCount() {
		// An int count from the provider, separate from the text that scanResults returns.
		return wifiInfo.getScanResultCount();
	}
	
	public void scan() {
		// Returns nothing; results are read afterwards with scanCount and scanResults.
		wifiInfo.scanWifi();
	}
	
	/**
	 * One SSID per line from the last scan.
	 */
	public String scanResults() {
		return wifiInfo.getScanResults();
	}
}
