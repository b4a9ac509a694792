/*
 * Gives scripts compass orientation and sensor metadata through one CompassSensor created with a
 * reference to this object. The script names start and stop map onto the sensor's activate and
 * stopListening. Because updateFunction also starts listening, a script can receive readings
 * without calling start. Each angle and metadata getter forwards one call.
 */
package org.fenmevex.moml.framework.pub.object.device;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.CompassSensor;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * Script-facing "device.compass" object over CompassSensor, which sends its "compass" event
 * through this object.
 */
public class MOMLCompassDevice extends BaseObject {
	public final static String CLASS_NAME = "org.fenmevex.moml.framework.pub.object.device.MOMLCompassDevice";
	
	public static ObjectApiInfo objApiInfo;
	
	/**
	 * Assigned once in the constructor and used by every method.
	 */
	private CompassSensor compassSensor;
	
	public MOMLCompassDevice(MOMLContext momlContext) {
		super(momlContext);
		
		compassSensor = new CompassSensor(momlContext, this);
	}
	
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("device.compass", "1.1.0.dev", "1.1.0", "", MOMLCompassDevice.class.getSuperclass());
			objApiInfo.registerMethod("start", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("stop", null, 0, "1.1.0.dev", "1.1.0", "");
			// The true flag marks updateFunction, the one method whose Java signature begins with
			// a CallContext; its single script argument is the callback name.
			objApiInfo.registerMethod("updateFunction", null, true, 1, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("azimuth", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("pitch", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("roll", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("name", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("vendor", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("type", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("version", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("power", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("maximumRange", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("resolution", null, 0, "1.1.0.dev", "1.1.0", "");
		}
		return objApiInfo;
	}
	
	@Override
	public String getDefaultName() {
		return "device.compass";
	}
	
	public void start() {
		// The script's start is the sensor's activate, not a method named start.
		compassSensor.activate();
	}
	
	public void stop() {
		// The script's stop is the sensor's stopListening.
		compassSensor.stopListening();
	}
	
	/**
	 * Also starts listening.
	 */
	public void updateFunction(CallContext context, String callbackName) {
		compassSensor.setCallback(context, callbackName);
	}
	
	public float azimuth() {
		return compassSensor.getAzimuth();
	}
	
	public float pitch() {
		return compassSensor.getPitch();
	}
	
	public float roll() {
		return compassSensor.getRoll();
	}
	
	public String name() {
		return compassSensor.getName();
	}
	
	public String vendor() {
		return compassSensor.getVendor();
	}
	
	/**
	 * An int type code from the sensor, forwarded unchanged; the accelerometer object offers no
	 * such getter.
	 */
	public int type() {
		return compassSensor.getType();
	}
	
	public int version() {
		return compassSensor.getVersion();
	}
	
	public float power() {
		return compassSensor.getPower();
	}
	
	public float maximumRange() {
		// Maps to getMaximumRange on this sensor class.
		return compassSensor.getMaximumRange();
	}
	
	public float resolution() {
		return compassSensor.getResolution();
	}
}
