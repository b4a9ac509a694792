package org.fenmevex.moml.core.framework;

import android.view.View;

import org.fenmevex.moml.framework.pub.ui.MOMLUIMapView;

/**
 * Runs the map's own-position search when the attached view is clicked.
 */
public final class MapMyPositionListener implements View.OnClickListener{
	
	private MOMLUIMapView mapView;
	
	public MapMyPositionListener(MOMLUIMapView mapView) {
		this.mapView = mapView;
	}

	@Override
	public final void onClick(View v) {
		mapView.myPositionSerch();
	}
}
