/*
 * Timeout fallback: if a GPS request is still unanswered, it feeds the provider's last known
 * location into the device's location listener, which clears the pending flag.
 */
package org.fenmevex.moml.core.framework;

import android.location.Location;

import org.fenmevex.moml.framework.pub.object.device.MOMLGpsDevice;

public final class GpsLastKnownLocationTask implements Runnable {
	private MOMLGpsDevice device;

	public GpsLastKnownLocationTask(MOMLGpsDevice device) {
		this.device = device;
	}

	@Override
	public final void run() {
		if (MOMLGpsDevice.isUpdatesRequested(device)) {
			MomlLog.logInfo("MOML", "gps timeout. using last known location.");
			
			Location location = MOMLGpsDevice.getLocationManager(device).getLastKnownLocation(MOMLGpsDevice.getProvider(device));
			// getLastKnownLocation can return null; then only a log line is written and the
			// request stays pending.
			if (location != null) {
				device.locationListener.onLocationChanged(location);
			} else {
				MomlLog.logInfo("MOML", "LastKnownLocation is null.");
			}
		}
	}
}
