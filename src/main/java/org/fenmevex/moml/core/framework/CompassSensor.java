/*
 * Exposes the orientation sensor to scripts; CompassSensorListener replaces values on each event.
 * Every getter, activate() and setCallback look up the sensor manager on first use. The angle
 * getters, activate() and setCallback also start listening. The listening flag is shared with
 * CompassKeyListener and stopListening, so the listener is registered at most once at a time.
 * Until the first event arrives, the angle getters return 0.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

public final class CompassSensor {
	
	public CompassSensor(MOMLContext context, BaseObject eventDispatcher) {
		new CompassKeyListener(this);
		this.context = context;
		this.eventDispatcher = eventDispatcher;
	}
	
	private Sensor sensor;

	MOMLContext context = null;
	SensorManager sensorManager = null;
	/**
	 * Indexes 0, 1 and 2 hold azimuth, pitch and roll; the array starts as zeros.
	 */
	float[] values = new float[3];
	String callbackName = null;
	boolean listening = false;
	CallContext callContext = null;
	BaseObject eventDispatcher;
	
	final SensorEventListener listener = new CompassSensorListener(this);

	private void initSensor() {
		sensorManager = (SensorManager) context.getMomlView().getContext().getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	}
	
	private void startListening() {
		if(listening == false) {
			// Setting the flag before registering makes repeated getter calls register only once.
			listening = true;
			sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	public final float getAzimuth() {
		if(sensorManager == null) initSensor();
		startListening();
		return values[0];
	}
	public final void setCallback(CallContext callContext, String name) {
		this.callContext = callContext;
		callbackName = name;
		// The sensor is looked up here too when no getter has done it yet.
		if(sensorManager == null) initSensor();
		startListening();
	}
	public final float getPitch() {
		if(sensorManager == null) initSensor();
		startListening();
		return values[1];
	}
	public final float getRoll() {
		if(sensorManager == null) initSensor();
		startListening();
		return values[2];
	}

	public final String getName() {
		if(sensorManager == null) initSensor();
		return sensor.getName();
	}
	
	public final String getVendor() {
		if(sensorManager == null) initSensor();
		return sensor.getVendor();
	}
	
	public final float getMaximumRange() {
		if(sensorManager == null) initSensor();
		return sensor.getMaximumRange();
	}

	public final float getPower() {
		if(sensorManager == null) initSensor();
		return sensor.getPower();
	}
	
	public final float getResolution() {
		if(sensorManager == null) initSensor();
		return sensor.getResolution();
	}
	
	public final int getType() {
		if(sensorManager == null) initSensor();
		return sensor.getType();
	}

	public final int getVersion() {
		if(sensorManager == null) initSensor();
		return sensor.getVersion();
	}

	public final void activate() {
		if(sensorManager == null) initSensor();
		startListening();
	}
	public final void stopListening() {
		if(sensorManager != null && sensor != null && listening == true) {
			listening = false;
			// Removes the listener for this sensor only, and only after listening has started;
			// otherwise the call does nothing.
			sensorManager.unregisterListener(listener, sensor);
		}
	}
}
