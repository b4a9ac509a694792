package org.fenmevex.moml.core.framework;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.ui.MOMLUIMapView;

/**
 * Holds the markers of a MOMLUIMapView and draws them; a tap on one centres the map on it and
 * opens the dialog that can fire "onAnnTouched".
 */
public final class MapItemOverlay extends ItemizedOverlay{
	
	/**
	 * Marker store read by createItem and size; ItemizedOverlay builds its items through these two
	 * methods.
	 */
	private ArrayList items = new ArrayList();
	private Context context;
	private MapController controller;
	MOMLUIMapView mapView;

	public MapItemOverlay(MOMLUIMapView mapView, Drawable drawable, Context context) {
		// boundCenterBottom anchors the image at its bottom centre, so the marker's tip sits on
		// the point.
		super(ItemizedOverlay.boundCenterBottom(drawable));
		this.mapView = mapView;
		this.context = context;
		// The controller is taken once here and then used by onTap.
		this.controller = MOMLUIMapView.getMapView(mapView).getController();
	}
	
	public final void addItem(OverlayItem item) {
		items.add(item);
		try {
			// populate makes ItemizedOverlay read size() and createItem again, so a newly added
			// marker shows up only after this call.
			populate();  
		} catch (NullPointerException e) {
		}
		items.size();
	}
	
	protected final OverlayItem createItem(int i) {
		return (OverlayItem) items.get(i);
	}

	@Override
	public final void draw(Canvas canvas, MapView mapView,
			boolean shadow) {
		// Passing false in both passes draws the markers each time and never draws their shadow.
		super.draw(canvas, mapView, false);
	}
	
	/**
	 * Centres the map on the tapped item and opens a dialog. OK fires "onAnnTouched"; Cancel only
	 * closes it.
	 */
	protected final boolean onTap(int index) {
		GeoPoint geo = createItem(index).getPoint();
		controller.animateTo(geo);
		OverlayItem item = (OverlayItem) items.get(index);
		android.app.AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(item.getTitle());
		dialog.setMessage(item.getSnippet());
		String oktext = mapView.getMomlContext().getResourceString(
				"org_fenmevex_moml_framework_ok", "OK");
		String canceltext = mapView.getMomlContext().getResourceString(
				"org_fenmevex_moml_framework_cancel", "Cancel");
		dialog.setPositiveButton(oktext, new MapAnnotationClickListener(this, index, item));
		dialog.setNegativeButton(canceltext, null);
		dialog.show();
		return true;
	}
	
	/**
	 * Feeds ItemizedOverlay the count it walks with createItem, so it must match items.
	 */
	public final int size() {
		return items.size();
	}
}
