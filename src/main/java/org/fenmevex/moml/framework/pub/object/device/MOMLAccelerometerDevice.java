/*
 * Exposes the device accelerometer to scripts as an object whose methods each forward one call to
 * the AccelerometerSensor owned by this instance. getObjectApiInfo builds the table of
 * script-callable names and argument counts once for the whole class, and that table must stay in
 * step with the public methods below. The sensor is created in the constructor with a reference
 * back to this object. start and stop control the sensor, setRate and updateFunction configure it,
 * and the other getters read values or hardware metadata.
 */
package org.fenmevex.moml.framework.pub.object.device;

import org.fenmevex.moml.core.framework.AccelerometerSensor;
import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * Script-facing "device.accelerometer" object; readings, sensor metadata and callbacks pass
 * through to an AccelerometerSensor, which sends its "accelerometer" and "onChange" events through
 * this object.
 */
public class MOMLAccelerometerDevice extends BaseObject {
	/**
	 * Equals this class's fully qualified name, so change it together with any move or rename.
	 */
	public final static String CLASS_NAME = "org.fenmevex.moml.framework.pub.object.device.MOMLAccelerometerDevice";
	
	/**
	 * Shared by every instance; it stays null until the first getObjectApiInfo call builds it and
	 * is reused after that.
	 */
	public static ObjectApiInfo objApiInfo;
	
	/**
	 * Assigned once in the constructor and never replaced, so every method talks to the same
	 * sensor.
	 */
	private AccelerometerSensor accelerometerSensor;

	public MOMLAccelerometerDevice(MOMLContext momlContext) {
		super(momlContext);
		
		accelerometerSensor = new AccelerometerSensor(momlContext, this);
	}
	
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			// The script name matches getDefaultName, and the superclass, BaseObject, is passed in
			// as the parent type.
			objApiInfo = ObjectApiInfo.createObjectApiInfo("device.accelerometer", "1.1.0.dev", "1.1.0", "", MOMLAccelerometerDevice.class.getSuperclass());
			objApiInfo.registerMethod("start", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("stop", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("rate", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("setRate", null, 1, "1.1.0.dev", "1.1.0", "");
			// Only updateFunction carries the extra true flag, and it is the only method whose
			// Java signature starts with a CallContext. Its count of 1 covers just the callback
			// name; every other count equals the method's parameter count, such as 0 for start and
			// 1 for setRate.
			objApiInfo.registerMethod("updateFunction", null, true, 1, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("x", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("y", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("z", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("speed", null, 0, "1.1.0.dev", "1.1.0", "");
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
		return "device.accelerometer";
	}
	
	public void start() {
		accelerometerSensor.start();
	}
	
	public void stop() {
		accelerometerSensor.stop();
	}
	
	/**
	 * A sensor manager delay constant; it applies to the next start.
	 */
	public int rate() {
		return accelerometerSensor.getRate();
	}
	
	/**
	 * Because the rate applies at the next start, a sensor that is already running needs stop and
	 * then start to pick up the new value.
	 */
	public void setRate(int rate) {
		accelerometerSensor.setRate(rate);
	}
	
	public void updateFunction(CallContext context, String callbackName) {
		accelerometerSensor.setCallback(context, callbackName);
	}
	
	/**
	 * Acceleration in units of g, with the sign turned so a phone lying still reads about -1 on z.
	 */
	public float x() {
		return accelerometerSensor.getX();
	}
	
	public float y() {
		return accelerometerSensor.getY();
	}
	
	public float z() {
		return accelerometerSensor.getZ();
	}
	
	public float speed() {
		return accelerometerSensor.getSpeed();
	}
	
	/**
	 * From here on, the getters describe the sensor hardware rather than a reading.
	 */
	public String name() {
		return accelerometerSensor.getName();
	}
	
	public String vendor() {
		return accelerometerSensor.getVendor();
	}
	
	public int version() {
		return accelerometerSensor.getVersion();
	}
	
	public float power() {
		return accelerometerSensor.getPower();
	}
	
	public float maximumRange() {
		return accelerometerSensor.getMaxRange();
	}
	
	public float resolution() {
		return accelerometerSensor.getResolution();
	}
}
