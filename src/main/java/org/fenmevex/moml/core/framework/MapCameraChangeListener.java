package org.fenmevex.moml.core.framework;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.fenmevex.moml.framework.pub.ui.MOMLUIMapView2;

/**
 * Copies each camera move of a map into the MOMLUIMapView2 state and then announces the change.
 */
public final class MapCameraChangeListener implements GoogleMap.OnCameraChangeListener{
    private MOMLUIMapView2 mapView;
    
    public MapCameraChangeListener(MOMLUIMapView2 mapView) {
	super();
	this.mapView = mapView;
    }
    
    @Override
    public final void onCameraChange(CameraPosition cameraPosition) {
	LatLng latLng = cameraPosition.target;
	MOMLUIMapView2.setLatitude(mapView,latLng.latitude);
	MOMLUIMapView2.setLongitude(mapView,latLng.longitude);
	// Zoom is truncated to an int, so 14.7 is stored as 14.
	MOMLUIMapView2.setZoomLevel(mapView,(int)cameraPosition.zoom);
	// The notification comes last, after latitude, longitude and zoom are all stored.
	MOMLUIMapView2.notifyCameraChanged(mapView);
    }

}
