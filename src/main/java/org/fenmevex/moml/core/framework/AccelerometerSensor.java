/*
 * Wraps the Android accelerometer for a MOML device. The SensorManager and sensor are looked up
 * lazily on first use, and one AccelerometerListener is registered at most once until stopped. The
 * listener writes x, y, z and the last* fields directly and reads the device, callback and context
 * fields, so these stay package-private. Reading any axis also registers the listener, so values
 * stay at 0.0 until a reading arrives.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.object.device.MOMLAccelerometerDevice;

public final class AccelerometerSensor {

	private	SensorManager	sensorManager;
	private	Sensor			sensor;
	private	boolean			registered;
	
	MOMLAccelerometerDevice device;
	CallContext callContext;
	String callbackPath;
	
	MOMLContext mmlContext = null;
	
	float			x = 0.0f;
	float			y = 0.0f;
	float			z = 0.0f;
	float			lastX = 0.0f;
	float			lastY = 0.0f;
	float			lastZ = 0.0f;
	/**
	 * Zero means no reading has arrived since start().
	 */
	long			lastTime   = 0;
	
	/**
	 * The rate is passed only when the listener registers, so a change made while registered takes
	 * effect only after stop() and a new registration.
	 */
	private int rate = SensorManager.SENSOR_DELAY_UI;

	private final SensorEventListener listener = new AccelerometerListener(this);
	
	
	public AccelerometerSensor(MOMLContext context, MOMLAccelerometerDevice accelerometer) {
		mmlContext = context;
		device = accelerometer;
	}
	private void ensureSensor() {
		// Only the first call looks up the service; later calls reuse it even when
		// getDefaultSensor found no accelerometer.
		if (sensorManager == null) {
			Context	context;
			context = mmlContext.getMomlView().getContext();
			sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
			sensor        = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
	}
	
	private void register() {
		if (sensorManager != null) {
			// The registered flag keeps repeated start() or getter calls from adding the listener
			// twice.
			if (!registered) {
				sensorManager.registerListener(listener, sensor, rate);
				
				registered = true;
			}
		}
	}
	
	private void unregister() {
		if (sensorManager != null) {
			if (registered) {
				sensorManager.unregisterListener(listener);
				
				registered = false;
			}
		}
	}

	public final void start() {
		lastTime      = 0;
		
		
		ensureSensor();
		register();
	}
	
	public final void setRate(int r) {
		rate = r;
	}
	
	public final void setCallback(CallContext ctx,String s) {
		callContext = ctx;
		// With a context, the name is resolved to a full function path; without one it is used as
		// given.
		if(ctx != null)
		{
			callbackPath =  mmlContext.getFuncManager().getFunctionContainerFullPath(ctx, s);
		} else {
			callbackPath =  s;
		}
	}
	
	public final void stop() {
		unregister();
	}
	
	public final float getX() {
		ensureSensor();
		register();
		return x;
	} 
	
	public final float getY() {
		ensureSensor();
		register();
		return y;
	}
	
	public final float getZ() {
		ensureSensor();
		register();
		return z;
	}
	
	public final float getSpeed() {
		ensureSensor();
		register();
		return 0.0f;
	}
	public final int getRate() {
		return rate;
	}
	
	public final String getName() {
		ensureSensor();
		return sensor != null ? sensor.getName() : "";
	}
	
	public final String getVendor() {
		ensureSensor();
		return sensor != null ? sensor.getVendor() : "";
	}
	
	public final int getVersion() {
		ensureSensor();
		return sensor != null ? sensor.getVersion() : 0;
	}
	
	public final float getPower() {
		ensureSensor();
		return sensor != null ? sensor.getPower() : 0.0f;
	}
	
	public final float getMaxRange() {
		ensureSensor();
		return sensor != null ? sensor.getMaximumRange() : 0.0f;
	}
	
	public final float getResolution() {
		ensureSensor();
		return sensor != null ? sensor.getResolution() : 0.0f;
	}
}
