package org.fenmevex.moml.core.framework;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.ui.MOMLUIMapView2;

/**
 * Fires "onAnnTouched" when a marker's info window is tapped.
 */
public final class MapInfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {
    private MOMLUIMapView2 mapView;

    public MapInfoWindowClickListener(MOMLUIMapView2 mapView) {
	this.mapView = mapView;
    }

    @Override
    public final void onInfoWindowClick(Marker marker) {
	ArrayList<String> _argv = new ArrayList<String>();
	_argv.add("index");
	// The index is always sent as "0"; the title comes from the marker, in the same pair layout
	// that MapAnnotationClickListener uses.
	_argv.add("0");
	_argv.add("title");
	_argv.add(marker.getTitle());
	mapView.dispatchEvent("onAnnTouched", _argv);

    }
}
