/*
 * For each orientation event, replaces the owner's values with the event's array and runs the
 * script callback when both name and CallContext are set. It then dispatches a "compass" event
 * whose parameters are "azimuth" and the azimuth as text, so 90.5 degrees gives ["azimuth",
 * "90.5"].
 */
package org.fenmevex.moml.core.framework;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.ArrayList;

final class CompassSensorListener implements SensorEventListener {
	CompassSensorListener(CompassSensor owner) {
		this.owner = owner;
	}

	private CompassSensor owner;
	public void onAccuracyChanged(Sensor sensor, int accuracy) { }
	public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
    		owner.values = event.values;
    		if (owner.callbackName != null && owner.callContext != null) {
    			owner.context.getFuncManager().functionExecute(owner.callContext, owner.callbackName);
    		}
    		
            ArrayList<String> param = new ArrayList<String>();
            
            param.add("azimuth");
            param.add(Float.toString(owner.values[0]));
            owner.eventDispatcher.dispatchEvent("compass",param);
        }
	}
}
