// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps v2 in Play services, which no
// registry serves): a camera move from CameraUpdateFactory, a new target and/or zoom level.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	/** Null keeps the target. */
	final LatLng target;
	/** NaN keeps the zoom level. */
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
