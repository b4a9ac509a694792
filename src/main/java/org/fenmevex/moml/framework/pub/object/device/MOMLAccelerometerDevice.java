package org.fenmevex.moml.framework.pub.object.device;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * Script-facing accelerometer object; AccelerometerSensor sends its events through it. Its script
 * API is written with issue 15.
 */
public class MOMLAccelerometerDevice extends BaseObject {

	public MOMLAccelerometerDevice(MOMLContext momlContext) {
		super(momlContext);
	}

	@Override
	public String getDefaultName() {
		return "device.accelerometer";
	}
}
