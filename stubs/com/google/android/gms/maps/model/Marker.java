// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps v2 in Play services, which no
// registry serves): a marker GoogleMap.addMarker put on the map, from its MarkerOptions.
package com.google.android.gms.maps.model;

public final class Marker {

	/**
	 * Fixed at creation here; the real Marker has setters.
	 */
	private final LatLng position;
	private final String title;
	private final String snippet;

	public Marker(MarkerOptions options) {
		this.position = options.getPosition();
		this.title = options.getTitle();
		this.snippet = options.getSnippet();
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
