/*
 * Receives location fixes for a GPS device and publishes them to scripts. Each accepted fix clears
 * the device's pending-request flag, which makes GpsLastKnownLocationTask and
 * GpsNetworkFallbackTask skip their fallback. The fix also becomes the device's last location. The
 * listener then builds a flat list of alternating keys and values from the coordinates, the
 * address parts the device resolves from them and the accuracy, and dispatches it as two events.
 * When neither dispatch returns true, the device's GPS is removed.
 */
package org.fenmevex.moml.core.framework;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.object.device.MOMLGpsDevice;

public final class GpsLocationListener implements LocationListener {
	private MOMLGpsDevice device;

	public GpsLocationListener(MOMLGpsDevice device) {
		this.device = device;
	}

	@Override
	public final void onLocationChanged(Location location) {
		// Fixes that arrive while the device is inactive are dropped without touching the stored
		// location or the pending flag.
		if (!MOMLGpsDevice.isActive(this.device)) {
			return;
		}
		
		// Cleared first, so timeout tasks that run after this fix skip their fallback.
		MOMLGpsDevice.clearUpdatesRequested(this.device);
		MOMLGpsDevice.setLastLocation(this.device, location);
		
		MOMLGpsDevice.getDefaultProvider();

		// Keys sit at even indices and values at odd ones: index 0 holds "latitude" and index 1
		// holds its value as a string.
		ArrayList<String> location_param = new ArrayList<String>();
		location_param.add("latitude");
		location_param.add(Double.toString(MOMLGpsDevice.getLastLocation(this.device).getLatitude()));

		location_param.add("longitude");
		location_param.add(Double.toString(MOMLGpsDevice.getLastLocation(this.device).getLongitude()));

		location_param.add("address");
		location_param.add(this.device.address(MOMLGpsDevice.getLastLocation(this.device).getLatitude(), MOMLGpsDevice.getLastLocation(this.device).getLongitude()));

		location_param.add("country");
		location_param.add(this.device.country(MOMLGpsDevice.getLastLocation(this.device).getLatitude(), MOMLGpsDevice.getLastLocation(this.device).getLongitude()));

		location_param.add("adminArea");
		location_param.add(this.device.adminArea(MOMLGpsDevice.getLastLocation(this.device).getLatitude(), MOMLGpsDevice.getLastLocation(this.device).getLongitude()));

		location_param.add("subAdminArea");
		location_param.add(this.device.subAdminArea(MOMLGpsDevice.getLastLocation(this.device).getLatitude(), MOMLGpsDevice.getLastLocation(this.device).getLongitude()));

		location_param.add("locality");
		location_param.add(this.device.locality(MOMLGpsDevice.getLastLocation(this.device).getLatitude(), MOMLGpsDevice.getLastLocation(this.device).getLongitude()));

		location_param.add("subLocality");
		location_param.add(this.device.subLocality(MOMLGpsDevice.getLastLocation(this.device).getLatitude(), MOMLGpsDevice.getLastLocation(this.device).getLongitude()));

		location_param.add("thoroughfare");
		location_param.add(this.device.thoroughfare(MOMLGpsDevice.getLastLocation(this.device).getLatitude(), MOMLGpsDevice.getLastLocation(this.device).getLongitude()));

		location_param.add("subThoroughfare");
		location_param.add(this.device.subThoroughfare(MOMLGpsDevice.getLastLocation(this.device).getLatitude(), MOMLGpsDevice.getLastLocation(this.device).getLongitude()));

		location_param.add("accuracy");
		location_param.add(Float.toString(MOMLGpsDevice.getLastLocation(this.device).getAccuracy()));

		// Both events are dispatched with the same list, even when the first returns true.
		boolean dialogDefined = this.device.dispatchEvent("gpsLocation", location_param);
		boolean listenerDefined = this.device.dispatchEvent("onChange", location_param);
		
		// Neither event returned true, so GPS is removed.
		if (!dialogDefined && !listenerDefined) {
			this.device.removeGPS();
		}
	}

	/**
	 * Provider and status changes are ignored; only fixes are handled.
	 */
	@Override
	public final void onProviderDisabled(String provider) {
	}

	@Override
	public final void onProviderEnabled(String provider) {
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
