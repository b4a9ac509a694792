/*
 * Timeout fallback: if a GPS request is still pending, it switches the device's provider to the
 * network provider. When that provider is enabled, it requests updates from it for the same
 * listener.
 */
package org.fenmevex.moml.core.framework;

import android.location.LocationManager;

import org.fenmevex.moml.framework.pub.object.device.MOMLGpsDevice;

public final class GpsNetworkFallbackTask implements Runnable {
	private MOMLGpsDevice device;

	public GpsNetworkFallbackTask(MOMLGpsDevice device) {
		this.device = device;
	}

	@Override
	public final void run() {
		if (MOMLGpsDevice.isUpdatesRequested(device)) {
			MOMLGpsDevice.setProvider(device, LocationManager.NETWORK_PROVIDER);
			
			if (MOMLGpsDevice.getLocationManager(device).isProviderEnabled(MOMLGpsDevice.getProvider(device))) {
				MomlLog.logInfo("MOML", "gps timeout. using NETWORK_PROVIDER.");
				// Asks for updates no more often than every 3000 ms and only after 10 m of
				// movement.
				MOMLGpsDevice.getLocationManager(device).requestLocationUpdates(MOMLGpsDevice.getProvider(device), 3000, 10, device.locationListener);
			}
		}
	}
}
