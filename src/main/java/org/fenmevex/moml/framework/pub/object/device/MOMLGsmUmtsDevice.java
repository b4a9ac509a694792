/*
 * Exposes telephony and SIM details to scripts as the "device.gsm.umts" object. Each public method
 * forwards to one getter of the TelephonyInfo built in the constructor and returns its value
 * unchanged, so formatting and permission handling come from TelephonyInfo. getObjectApiInfo lists
 * the script-callable names.
 */
package org.fenmevex.moml.framework.pub.object.device;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.TelephonyInfo;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLGsmUmtsDevice extends BaseObject {
	public final static String CLASS_NAME = "org.fenmevex.moml.framework.pub.object.device.MOMLGsmUmtsDevice";
	
	/**
	 * Built on the first call to getObjectApiInfo and shared by every instance afterwards.
	 */
	public static ObjectApiInfo objApiInfo;
	
	/**
	 * Created once per object from the same context, so every call reads through this one
	 * instance.
	 */
	private TelephonyInfo gsmInfo;
	
	public MOMLGsmUmtsDevice(MOMLContext momlContext) {
		super(momlContext);
		gsmInfo = new TelephonyInfo(momlContext);
	}
	
	/**
	 * Each name is registered with 0 parameters, since every accessor here takes none. The public
	 * dataState and simState methods are not in this list.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("device.gsm.umts", "1.1.0.dev", "1.1.0", "", MOMLGsmUmtsDevice.class.getSuperclass());
			objApiInfo.registerMethod("simName", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("simCountry", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("simOperator", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("simSN", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("subscriberId", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("networkName", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("networkCountry", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("networkOperator", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("networkRoaming", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("networkType", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("phoneType", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("mailTag", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("mailNumber", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("callState", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("lineOneNumber", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("deviceId", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("softwareVersion", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("dataActivity", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("iccCard", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("gsmCellId", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("gsmAreaCode", null, 0, "1.1.0.dev", "1.1.0", "");
		}
		return objApiInfo;
	}
	
	@Override
	public String getDefaultName() {
		return "device.gsm.umts";
	}
	
	public String callState() {
		return gsmInfo.getCallState();
	}
	
	public String dataActivity() {
		return gsmInfo.getDataActivity();
	}
	
	public String dataState() {
		return gsmInfo.getDataState();
	}
	
	public String deviceId() {
		return gsmInfo.getDeviceId();
	}
	
	/**
	 * The area code and cell id are returned as ints, unlike the other accessors, which return
	 * strings.
	 */
	public int gsmAreaCode() {
		return gsmInfo.getLac();
	}
	
	public int gsmCellId() {
		return gsmInfo.getCid();
	}
	
	/**
	 * Even the card check comes back as the String given by hasIccCard, not as a boolean.
	 */
	public String iccCard() {
		return gsmInfo.hasIccCard();
	}
	
	public String lineOneNumber() {
		return gsmInfo.getLine1Number();
	}
	
	public String mailNumber() {
		return gsmInfo.getVoiceMailNumber();
	}
	
	public String mailTag() {
		return gsmInfo.getVoiceMailAlphaTag();
	}
	
	public String networkCountry() {
		return gsmInfo.getNetworkCountryIso();
	}
	
	public String networkName() {
		return gsmInfo.getNetworkOperatorName();
	}
	
	public String networkOperator() {
		return gsmInfo.getNetworkOperator();
	}
	
	/**
	 * Roaming state is also passed on as the String from TelephonyInfo.
	 */
	public String networkRoaming() {
		return gsmInfo.isNetworkRoaming();
	}
	
	public String networkType() {
		return gsmInfo.getNetworkType();
	}
	
	public String phoneType() {
		return gsmInfo.getPhoneType();
	}
	
	public String simCountry() {
		return gsmInfo.getSimCountryIso();
	}
	
	public String simName() {
		return gsmInfo.getSimOperatorName();
	}
	
	public String simOperator() {
		return gsmInfo.getSimOperator();
	}
	
	public String simSN() {
		return gsmInfo.getSimSerialNumber();
	}
	
	public String simState() {
		return gsmInfo.getSimState();
	}
	
	public String softwareVersion() {
		return gsmInfo.getDeviceSoftwareVersion();
	}
	
	public String subscriberId() {
		return gsmInfo.getSubscriberId();
	}
}
