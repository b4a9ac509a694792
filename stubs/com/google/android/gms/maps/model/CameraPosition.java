// Stand-in for com.google.android.gms.maps.model.CameraPosition (Google Maps v2 in Play services,
// which no registry serves): where the map's camera looks, its target and zoom level (the map is
// flat: no tilt, no bearing).
package com.google.android.gms.maps.model;

public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	private CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
		return new CameraPosition(target, zoom);
	}
}
