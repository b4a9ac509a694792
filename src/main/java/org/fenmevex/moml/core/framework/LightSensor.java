/*
 * Exposes the light sensor to scripts. initSensor() looks up the manager and the sensor once.
 * getLux() also registers LightSensorListener, which stores each reading in lightValue and runs
 * the callback from setCallback. getLux() returns 0 until the first event arrives. When the device
 * has no light sensor, the descriptive getters return 0 or an empty string.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

public final class LightSensor{
	public LightSensor(MOMLContext context) {
		this.context = context;
	}
	
	MOMLContext context = null;
	
	private Sensor sensor;
	
	private SensorManager sensorManager;
	private boolean listening;
	
	float lightValue = 0;
	/**
	 * Rate argument for registerListener; 0 is SensorManager.SENSOR_DELAY_FASTEST. It is read only
	 * when listening starts, so a later setSensorDelay does not change a running listener.
	 */
	private int sensorDelay = 0;
	
	String callbackName;
	CallContext callContext;
	
	private final SensorEventListener listener = new LightSensorListener(this);
	
	private void initSensor() {
		if(sensorManager == null) {
			sensorManager = (SensorManager) context.getMomlView().getContext().getSystemService(Context.SENSOR_SERVICE);
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		}
	}
	
	private void startListening() {
		if(sensorManager != null && listening == false) {
			listening = true;
		    sensorManager.registerListener(listener, sensor, sensorDelay);
		}
	}
	
	public final float getLux(){
		initSensor();
		startListening();

		return lightValue;
	}
	
	public final void setSensorDelay(int delay){
		sensorDelay = delay;
	}
	
	/**
	 * Only stores the target; the callback fires only after getLux() has started listening.
	 */
	public final void setCallback(CallContext cx, String function){
		this.callContext = cx;
		this.callbackName = function;
	}
	
	public final int getDelay(){
		// Returns the stored setting, not a value read from the sensor.
		return sensorDelay;
	}
	public final String getName(){
		initSensor();
		
		String name_str = "";
		
		if(sensor != null){
			name_str = sensor.getName();
		}
		
		return name_str;
	}
	public final String getVendor(){
		initSensor();
		
		String vendor_str = "";
		
		if(sensor != null){
			vendor_str = sensor.getVendor();
		}
		
		return vendor_str;
	}
	public final int getVersion(){
		initSensor();
		
		int version = 0;
		
		if(sensor != null){
			version = sensor.getVersion();
		}
		
		return version;
	}
	public final float getPower(){
		initSensor();
		
		float power = 0;
		
		if(sensor != null){
			power = sensor.getPower();
		}
		
		return power;
	}
	public final float getMaximumRange(){
		initSensor();
		
		float maximumRange = 0;
		
		if(sensor != null){
			maximumRange = sensor.getMaximumRange();
		}
		
		return maximumRange;
	}
	public final float getResolution(){
		initSensor();
		
		float resolution = 0;
		
		if(sensor != null){
			resolution = sensor.getResolution();
		}
		
		return resolution;
	}
}
