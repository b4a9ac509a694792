/*
 * Exposes the ambient light sensor to scripts as the "device.light" object by delegating every
 * call to a LightSensor built per instance. Readings and sensor details come straight from
 * LightSensor. updateFunction hands it a call context and callback name, and the update interval
 * is set and read back through it.
 */
package org.fenmevex.moml.framework.pub.object.device;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.LightSensor;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLLightDevice extends BaseObject {
	public final static String CLASS_NAME = "org.fenmevex.moml.framework.pub.object.device.MOMLLightDevice";
	
	/**
	 * Built on the first call to getObjectApiInfo and shared by every instance.
	 */
	public static ObjectApiInfo objApiInfo;
	
	private LightSensor lightSensor;
	
	public MOMLLightDevice(MOMLContext momlContext) {
		super(momlContext);
		
		lightSensor = new LightSensor(momlContext);
	}
	
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("device.light", "1.1.0.dev", "1.1.0", "", MOMLLightDevice.class.getSuperclass());
			objApiInfo.registerMethod("updateInterval", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("setUpdateInterval", null, 1, "1.1.0.dev", "1.1.0", "");
			// updateFunction alone is registered with the extra true flag; its count of 1 covers
			// the callback name, while the CallContext parameter is not counted.
			objApiInfo.registerMethod("updateFunction", null, true, 1, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("intensity", null, 0, "1.1.0.dev", "1.1.0", "");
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
		return "device.light";
	}
	
	public float intensity() {
		return lightSensor.getLux();
	}
	
	public float maximumRange() {
		return lightSensor.getMaximumRange();
	}
	
	public String name() {
		return lightSensor.getName();
	}
	
	public float power() {
		return lightSensor.getPower();
	}
	
	public float resolution() {
		return lightSensor.getResolution();
	}
	
	/**
	 * The value is passed unchanged to setSensorDelay, and updateInterval reads it back through
	 * getDelay.
	 */
	public void setUpdateInterval(int sec) {
		lightSensor.setSensorDelay(sec);
	}
	
	/**
	 * Stores the caller's context and callback name on the sensor, which keeps the callback for
	 * later readings.
	 */
	public void updateFunction(CallContext context, String callbackName) {
		lightSensor.setCallback(context, callbackName);
	}
	
	public int updateInterval() {
		return lightSensor.getDelay();
	}
	
	public String vendor() {
		return lightSensor.getVendor();
	}
	
	public int version() {
		return lightSensor.getVersion();
	}
}
