// Stand-in for com.google.android.gms.maps.model.MarkerOptions (Google Maps v2 in Play services,
// which no registry serves): what GoogleMap.addMarker puts on the map, a position with a title and
// a snippet for its info window (the stand-in draws one default pin, so there is no icon).
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private LatLng position;
	private String title;
	private String snippet;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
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
