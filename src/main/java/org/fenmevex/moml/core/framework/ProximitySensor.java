/*
 * Serves proximity readings and sensor properties to scripts. ProximitySensorListener writes
 * distance, and ProximitySensorCallbackTask reads the callback fields. The property getters only
 * look up the sensor and return empty or zero values when the device has none. Only getDistance
 * starts listening, so setSamplingRate must come before it.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * Lazily wraps the platform proximity sensor for scripts: the sensor is looked up on first use and the
 * listener is registered on the first value read.
 */
public final class ProximitySensor {

   MOMLContext momlContext = null;
   private Context context;
   /**
    * Written by ProximitySensorListener on each event; stays 0.0 until the first event after
    * registration.
    */
   float distance = 0.0f;
   private SensorManager sensorManager;
   private Sensor sensor;
   private int samplingRate = SensorManager.SENSOR_DELAY_NORMAL;
   /**
    * Makes registerListener register only once per instance.
    */
   private boolean registered;   
   private final SensorEventListener listener = new ProximitySensorListener(this);
   /**
    * Package-private so the callback task can read the call context and function name when it
    * runs.
    */
   CallContext callContext;
   String callbackName;

   public ProximitySensor(MOMLContext momlContext) {
      this.momlContext = momlContext;
      context = momlContext.getMomlView().getContext();
   }

   private void ensureSensor() {
      if (sensorManager == null) {
         sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
         // Null on a device without a proximity sensor; the property getters below turn that into
         // empty or zero values.
         sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
      }
   }
   
   private void registerListener() {
      if (sensorManager != null && !registered) {
         registered = true;
         sensorManager.registerListener(listener, sensor, samplingRate);
      }
   }
   
   /**
    * The first call only starts listening, so it returns 0.0; later calls return the latest
    * reading.
    */
   public final float getDistance() {
      ensureSensor();
      registerListener();
      return distance;
   }
   
   /**
    * Takes effect only if called before the first getDistance, since registration happens once.
    */
   public final void setSamplingRate(final int samplingRate) {
      this.samplingRate = samplingRate;
   }
   
   public final void setCallback(final CallContext contextArg, final String callbackArg) {
      callContext = contextArg;
      callbackName = callbackArg;
   }
   
   public final int getSamplingRate() {
      return samplingRate;
   }

   public final String getSensorName() {
      ensureSensor();
      return sensor != null ? sensor.getName() : "";
   }

   public final String getSensorVendor() {
      ensureSensor();
      return sensor != null ? sensor.getVendor() : "";
   }

   public final int getSensorVersion() {
      ensureSensor();
      return sensor != null ? sensor.getVersion() : 0;
   }

   public final float getSensorPower() {
      ensureSensor();
      return sensor != null ? sensor.getPower() : 0.0f;
   }

   public final float getMaximumRange() {
      ensureSensor();
      return sensor != null ? sensor.getMaximumRange() : 0.0f;
   }

   public final float getResolution() {
      ensureSensor();
      return sensor != null ? sensor.getResolution() : 0.0f;
   }

}
