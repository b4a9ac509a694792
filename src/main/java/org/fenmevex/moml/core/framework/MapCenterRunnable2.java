package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIMapView;

/**
 * Animates a map to the position held by its my-location overlay, taken at the moment the runnable
 * runs.
 */
public final class MapCenterRunnable2 implements Runnable{
	
	private MOMLUIMapView mapView;
	
	public MapCenterRunnable2(MOMLUIMapView mapView) {
		this.mapView = mapView;
	}
	
	@Override
	public final void run() {
		MOMLUIMapView.getMapController(mapView).animateTo(MOMLUIMapView.getMyLocationOverlay(mapView).getMyLocation());
	}
}
