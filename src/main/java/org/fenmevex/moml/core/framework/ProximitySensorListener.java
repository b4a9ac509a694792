/*
 * Stores each proximity reading on its ProximitySensor and, when a callback name is set, posts the
 * script callback. Accuracy changes are ignored.
 */
package org.fenmevex.moml.core.framework;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

final class ProximitySensorListener implements SensorEventListener {

   ProximitySensor owner;

   ProximitySensorListener(ProximitySensor owner) {
      this.owner = owner;
   }

   @Override
   public final void onAccuracyChanged(final Sensor sensor, final int accuracy) {
   }

   @Override
   public final void onSensorChanged(final SensorEvent event) {
      // values[0] holds the proximity reading. It is stored before the callback is posted, so the
      // script sees the new value.
      owner.distance = event.values[0];
      
      // new Handler() binds to the looper of the thread delivering the event, and a zero delay
      // runs the callback after this method returns.
      if (owner.callbackName != null) {
         // Run the script callback through a Handler
         new Handler().postDelayed(new ProximitySensorCallbackTask(this), 0);
      }
   }
}
