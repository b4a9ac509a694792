// Stand-in for com.google.android.maps.Overlay (the Google Maps v1 add-on, which no registry
// serves): something a MapView draws over its map and offers its taps to, last added first.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** A tap on the map at p; true when this overlay took it. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
