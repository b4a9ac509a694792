/*
 * Gives scripts proximity readings and sensor metadata through one ProximitySensor built from the
 * context alone, without a reference to this object. No start or stop is registered, and several
 * script names differ from the sensor's. updateInterval and setUpdateInterval reach the
 * sampling-rate getter and setter, and name, power, vendor and version reach the getters with the
 * Sensor prefix. Each method forwards exactly one call.
 */
package org.fenmevex.moml.framework.pub.object.device;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.ProximitySensor;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * Script-facing "device.proximity" object over ProximitySensor: readings, sensor metadata and
 * callbacks pass through to it.
 */
public class MOMLProximityDevice extends BaseObject {
	public final static String CLASS_NAME = "org.fenmevex.moml.framework.pub.object.device.MOMLProximityDevice";
	
	public static ObjectApiInfo objApiInfo;
	
	/**
	 * Assigned once in the constructor; every method goes through it.
	 */
	private ProximitySensor proximitySensor;
	
	public MOMLProximityDevice(MOMLContext momlContext) {
		super(momlContext);
		
		proximitySensor = new ProximitySensor(momlContext);
	}
	
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("device.proximity", "1.1.0.dev", "1.1.0", "", MOMLProximityDevice.class.getSuperclass());
			// updateInterval and setUpdateInterval read and write the same sampling rate, with
			// counts of 0 and 1.
			objApiInfo.registerMethod("updateInterval", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("setUpdateInterval", null, 1, "1.1.0.dev", "1.1.0", "");
			// The true flag marks updateFunction, whose Java method starts with a CallContext
			// before its one script argument, the callback name.
			objApiInfo.registerMethod("updateFunction", null, true, 1, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("distance", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("name", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("vendor", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("version", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("power", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("maximumRange", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("resolution", null, 0, "1.1.0.dev", "1.1.0", "");
		}
		return objApiInfo;
	}
	
	@Override
	public String getDefaultName() {
		return "device.proximity";
	}
	
	/**
	 * The sensor's reading, in centimetres on most phones.
	 */
	public float distance() {
		return proximitySensor.getDistance();
	}
	
	public float maximumRange() {
		return proximitySensor.getMaximumRange();
	}
	
	public String name() {
		// Of the sensor getters called here, only getDistance, getMaximumRange and getResolution
		// lack the Sensor prefix.
		return proximitySensor.getSensorName();
	}
	
	public float power() {
		return proximitySensor.getSensorPower();
	}
	
	public float resolution() {
		return proximitySensor.getResolution();
	}
	
	/**
	 * The value is passed unchanged to setSamplingRate.
	 */
	public void setUpdateInterval(int rate) {
		proximitySensor.setSamplingRate(rate);
	}
	
	public void updateFunction(CallContext context, String callbackName) {
		proximitySensor.setCallback(context, callbackName);
	}
	
	public int updateInterval() {
		// Returns the value setUpdateInterval sets, read back through getSamplingRate.
		return proximitySensor.getSamplingRate();
	}
	
	public String vendor() {
		return proximitySensor.getSensorVendor();
	}
	
	public int version() {
		return proximitySensor.getSensorVersion();
	}
}
