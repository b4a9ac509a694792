/*
 * Stores each lux reading in the owner and, when a callback name is set, posts a LightSensorTask
 * that runs it.
 */
package org.fenmevex.moml.core.framework;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

final class LightSensorListener implements SensorEventListener {
	LightSensor owner;
	
	LightSensorListener(LightSensor owner) {
		this.owner = owner;
	}
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Must implement this, but we do not use it.
	}
	public final void onSensorChanged(SensorEvent event) {
		owner.lightValue = event.values[0];
		if (owner.callbackName != null) {
			// new Handler() uses the looper of the thread delivering the event, and the 0 ms delay
			// runs the task after this method returns.
			new Handler().postDelayed(new LightSensorTask(this), 0L);
		}
	}

}
