/*
 * Converts accelerometer readings into g units on its AccelerometerSensor, runs the sensor's
 * script callback if one is set, then dispatches the readings as "accelerometer" and "onChange"
 * events on the device. A busy flag, reset by a task posted to the UI thread, drops readings that
 * arrive before that task runs.
 */
package org.fenmevex.moml.core.framework;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.ArrayList;

final class AccelerometerListener implements SensorEventListener {
    
	// To prevent the multiple calls for accelerometer method listener 
	boolean	busy;
	
	
	private AccelerometerSensor owner;
	
	AccelerometerListener(AccelerometerSensor owner) {
		this.owner   = owner;
		}
	
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	public final void onSensorChanged(SensorEvent event) {
		// A dropped reading leaves x, y and z at their previous values.
		if (busy) return;
		busy = true;
		
		// Dividing by -9.8 gives g with the sign flipped: a raw 9.8 becomes -1.0.
		owner.x = event.values[0] / -9.8f;
		owner.y = event.values[1] / -9.8f;
		owner.z = event.values[2] / -9.8f;

		long	now = System.currentTimeMillis();
		
		if (owner.lastTime != 0) {
			try {
				long	ms = owner.lastTime;
				
				
			} catch(Exception e) {
				// Continue...
			}
		}
		
		owner.lastTime = now;
		owner.lastX = owner.x;
		owner.lastY = owner.y;
		owner.lastZ = owner.z;
		
		if (owner.callbackPath != null) {
			owner.mmlContext.getFuncManager().functionExecute(owner.callContext,owner.callbackPath);
		}
		
		// Now, notify the change.
		
		ArrayList eventData = new ArrayList();
		
		// Event data alternates key and value strings, and speed is always sent as "0.0".
		eventData.add("x");
		     eventData.add(Float.toString(owner.lastX));
		eventData.add("y");
		     eventData.add(Float.toString(owner.lastY));
		eventData.add("z");
             eventData.add(Float.toString(owner.lastZ));
        eventData.add("speed");
             eventData.add(Float.toString(0.0f));
		
        owner.device.dispatchEvent("accelerometer", eventData);
            
        owner.device.dispatchEvent("onChange"	 , eventData);
        
        // Allow the next event once the UI thread has handled this one.
        owner.device.getMomlContext().mainUIHandler.postDelayed( new Runnable(){
            
			public void run() {
				busy = false;
			}
    	}
    	, 0);
	}
}
