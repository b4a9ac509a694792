/*
 * Gives scripts battery readings through the one BatteryInfo owned by this object; each getter is
 * a single forwarding call with no caching or conversion in this class. Health, plugged, present,
 * status and technology come back as strings, and level, scale, temperature and voltage come back
 * as integers.
 */
package org.fenmevex.moml.framework.pub.object.device;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.BatteryInfo;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * Script-facing "device.battery" object; every value passes through to a BatteryInfo created with
 * this object, and the update function runs on each battery change.
 */
public class MOMLBatteryDevice extends BaseObject {
	public final static String CLASS_NAME = "org.fenmevex.moml.framework.pub.object.device.MOMLBatteryDevice";
	
	public static ObjectApiInfo objApiInfo;
	
	/**
	 * Built from the context alone, without a reference to this object, unlike the accelerometer
	 * and compass objects.
	 */
	private BatteryInfo batteryInfo;
	
	public MOMLBatteryDevice(MOMLContext momlContext) {
		super(momlContext);
		
		batteryInfo = new BatteryInfo(momlContext);
	}
	
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("device.battery", "1.1.0.dev", "1.1.0", "", MOMLBatteryDevice.class.getSuperclass());
			// The true flag marks updateFunction, whose Java method takes a CallContext ahead of
			// its one script argument, the callback name; every getter takes no arguments.
			objApiInfo.registerMethod("updateFunction", null, true, 1, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("health", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("level", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("plugged", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("present", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("scale", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("status", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("technology", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("temperature", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("voltage", null, 0, "1.1.0.dev", "1.1.0", "");
		}
		return objApiInfo;
	}
	
	@Override
	public String getDefaultName() {
		return "device.battery";
	}
	
	public void updateFunction(CallContext context, String callbackName) {
		batteryInfo.setCallback(context, callbackName);
	}
	
	public String health() {
		return batteryInfo.getHealth();
	}
	
	public int level() {
		return batteryInfo.getLevel();
	}
	
	public String plugged() {
		return batteryInfo.getPlugged();
	}
	
	/**
	 * Returns a String even though the BatteryInfo method is named like a boolean test, so scripts
	 * receive text here.
	 */
	public String present() {
		return batteryInfo.isPresent();
	}
	
	public int scale() {
		return batteryInfo.getScale();
	}
	
	public String status() {
		return batteryInfo.getStatus();
	}
	
	public String technology() {
		return batteryInfo.getTechnology();
	}
	
	/**
	 * Whole degrees Celsius.
	 */
	public int temperature() {
		return batteryInfo.getTemperature();
	}
	
	/**
	 * Forwarded as an int with no unit conversion in this class.
	 */
	public int voltage() {
		return batteryInfo.getVoltage();
	}
}
