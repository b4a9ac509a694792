package org.fenmevex.moml.core.framework;

import android.widget.ZoomButtonsController;

import org.fenmevex.moml.framework.pub.ui.MOMLUIMapView;

/**
 * Handles zoom button presses, zooming in up to level 20, or 16 while the map's zoom is limited;
 * zooming out has no bound here.
 */
public final class MapZoomListener implements ZoomButtonsController.OnZoomListener {
	
	private MOMLUIMapView mapView;
	
	public MapZoomListener(MOMLUIMapView mapView) {
		this.mapView = mapView;
	}

	@Override
	public final void onZoom(boolean zoomIn) {
		if (zoomIn) {
			if (!MOMLUIMapView.isZoomLimited(mapView)) {
				
				// At or above the cap, setZoom pins the map to the cap instead of zooming further;
				// for example level 20 stays 20 while level 19 goes to 20.
				if (MOMLUIMapView.getMapView(mapView).getZoomLevel() >= 20) {
					MOMLUIMapView.getMapController(mapView).setZoom(20);
				} else {
					MOMLUIMapView.getMapController(mapView).zoomIn();
				}
			} else {

				// Limited cap: level 16 or above stays at 16, while level 15 zooms in to 16.
				if (MOMLUIMapView.getMapView(mapView).getZoomLevel() >= 16) {
					MOMLUIMapView.getMapController(mapView).setZoom(16);
				} else {
					MOMLUIMapView.getMapController(mapView).zoomIn();
				}
			}

		} else {
			MOMLUIMapView.getMapController(mapView).zoomOut();
		}
	}

	@Override
	public final void onVisibilityChanged(boolean visible) {

	}
}
