// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Maps v2 in Play services,
// which no registry serves): makes the camera moves GoogleMap.moveCamera and animateCamera take.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Only two factories, and they work at once. In the Maps library the map or MapsInitializer must
 * be ready first, else these throw.
 */
public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLng(LatLng latLng) {
		return new CameraUpdate(latLng, Float.NaN);
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, zoom);
	}
}
