/*
 * Wraps a Google Maps v1 map in a MOML frame layout, stacking a my-location overlay, a hidden
 * top-right position button and an overlay of annotation markers. Attribute updates go through
 * setMOMLAttribute, which moves the centre and zoom, shows or hides the button and re-applies the
 * data source. Annotations are rebuilt by loadAnnotations, called from setChildElement during the
 * first update and from setDataSource afterwards. The static accessors give the zoom listener,
 * position listener and centring runnable, each built with this view, access to its private map
 * and overlay.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;

import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.core.framework.MapItemOverlay;
import org.fenmevex.moml.core.framework.MapCenterRunnable;
import org.fenmevex.moml.core.framework.MapMyPositionListener;
import org.fenmevex.moml.core.framework.MapZoomListener;
import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.framework.R;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.datasource.XpathManager;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * MAPVIEW on Google Maps v1, for a host activity that is a MapActivity. Attributes: latitude,
 * longitude and zoomLevel place the map; zoomLimit="true" caps the zoom buttons at 16 instead of
 * 20; showMyPosition="true" shows the my-position button; apiKey goes to the MapView. Each
 * ANNOTATION child (latitude, longitude, title, subtitle) is one annotation, or with a data
 * source one per row, its attributes evaluated against the row. A tapped annotation opens a
 * dialog, and its OK button sends "onAnnTouched" (index, title).
 */
public class MOMLUIMapView extends AttributedFrameLayout {

	private MapView mapView;
	private MyLocationOverlay myLocationOverlay;
	private MapItemOverlay itemOverlay;
	private ImageButton myPositionButton;

	/**
	 * Built on the first getObjectApiInfo call and then reused by every later call.
	 */
	public static ObjectApiInfo objApiInfo;
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("MAPVIEW", "1.0.0", "1.0.0", "", MOMLUIMapView.class.getSuperclass());
			// The second name of each property matches the accessor pair below, as MapLatitude
			// does for getMapLatitude and setMapLatitude.
			objApiInfo.registerProperty("latitude", "MapLatitude", "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("longitude", "MapLongitude", "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("zoomLevel", "MapZoomLevel", "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("myPosition", "myPositionSerch", 0, "1.0.0", "1.0.0", "");
		}
		return objApiInfo;
	}

	public MOMLUIMapView(MOMLContext context, MOMLUIFrameLayout parent, ComponentElement element) {
		super(context, parent, element);
		mapView = new MapView(getWindowContext(), element.getAttrValue("apiKey"));
		mapView.setClickable(true);
		// Zoom-button events go to a listener that holds this view, so it can reach the static
		// accessors below.
		mapView.getZoomButtonsController().setOnZoomListener(new MapZoomListener(this));
		getBaseGroupView().addView(mapView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		myLocationOverlay = new MyLocationOverlay(getWindowContext(), mapView);
		mapView.getOverlays().add(myLocationOverlay);

		myPositionButton = new ImageButton(getWindowContext());
		myPositionButton.setImageResource(android.R.drawable.ic_menu_mylocation);
		myPositionButton.setOnClickListener(new MapMyPositionListener(this));
		// Stays hidden until setMOMLAttribute finds showMyPosition equal to "true".
		myPositionButton.setVisibility(View.GONE);
		getBaseGroupView().addView(myPositionButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public static MapController getMapController(MOMLUIMapView v) {
		return v.mapView.getController();
	}

	public static MyLocationOverlay getMyLocationOverlay(MOMLUIMapView v) {
		return v.myLocationOverlay;
	}

	public static MapView getMapView(MOMLUIMapView v) {
		return v.mapView;
	}

	/**
	 * Any value but the exact string "true", including a missing attribute, leaves zoom unlimited.
	 */
	public static boolean isZoomLimited(MOMLUIMapView v) {
		return "true".equals(v.getAttrValue("zoomLimit"));
	}

	@Override
	public View getCtrlView() {
		return mapView;
	}

	/** Listens for the device's position and centres the map on it, now or at the first fix. */
	public void myPositionSerch() {
		myLocationOverlay.enableMyLocation();
		myLocationOverlay.runOnFirstFix(new MapCenterRunnable(this));
	}

	public double getMapLatitude() {
		// The centre is held in millionths of a degree, so 35500000 becomes 35.5.
		return mapView.getMapCenter().getLatitudeE6() / 1E6;
	}

	public void setMapLatitude(double latitude) {
		// Only latitude changes; the current longitude is read back and kept. For example, 35.5
		// becomes the integer 35500000.
		mapView.getController().setCenter(new GeoPoint((int) Math.round(latitude * 1E6), mapView.getMapCenter().getLongitudeE6()));
	}

	public double getMapLongitude() {
		return mapView.getMapCenter().getLongitudeE6() / 1E6;
	}

	public void setMapLongitude(double longitude) {
		// Mirrors setMapLatitude, keeping the current latitude.
		mapView.getController().setCenter(new GeoPoint(mapView.getMapCenter().getLatitudeE6(), (int) Math.round(longitude * 1E6)));
	}

	public int getMapZoomLevel() {
		return mapView.getZoomLevel();
	}

	public void setMapZoomLevel(int zoomLevel) {
		mapView.getController().setZoom(zoomLevel);
	}

	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
		// Each attribute applies only when flagged for update and not empty. Its script result is
		// parsed leniently. Latitude is set before longitude, and each setter reads the other
		// coordinate from the current centre, so both take effect.
		if (isUpdateNeedAttr("latitude") && MOMLMisc.isNotEmpty(getAttrValue("latitude"))) {
			setMapLatitude(MOMLMisc.parseDoubleLenient(parseLayoutAttrScript("latitude")));
		}
		if (isUpdateNeedAttr("longitude") && MOMLMisc.isNotEmpty(getAttrValue("longitude"))) {
			setMapLongitude(MOMLMisc.parseDoubleLenient(parseLayoutAttrScript("longitude")));
		}
		if (isUpdateNeedAttr("zoomLevel") && MOMLMisc.isNotEmpty(getAttrValue("zoomLevel"))) {
			// The cast drops the fraction, so a value of 12.7 gives zoom 12.
			setMapZoomLevel((int) MOMLMisc.parseDoubleLenient(parseLayoutAttrScript("zoomLevel")));
		}
		myPositionButton.setVisibility("true".equals(getAttrValue("showMyPosition")) ? View.VISIBLE : View.GONE);
		// Runs on every update with the current dataSource value. After the first update this also
		// rebuilds the annotations.
		setDataSource(new CallContext(this), getAttrValue("dataSource"));
	}

	@Override
	public void setChildElement(ComponentElement node, String dataSourceId, int dataSourcePos) {
		// The children are annotations, not controls.
		loadAnnotations();
	}

	@Override
	public void setDataSource(CallContext ctx, String value) {
		super.setDataSource(ctx, value);
		// Before the initial update setChildElement loads them.
		if (isInitialUpdated) loadAnnotations();
	}

	/** A new overlay with an item per ANNOTATION child, or per child and data source row. */
	private void loadAnnotations() {
		// The old overlay is removed so that a reload replaces its markers rather than adding a
		// second set.
		mapView.getOverlays().remove(itemOverlay);
		Drawable marker = getResources().getDrawable(R.drawable.note_mapimg);
		itemOverlay = new MapItemOverlay(this, marker, getWindowContext());
		// Index 0 puts the markers first in the overlay list, ahead of the my-location overlay
		// added in the constructor.
		mapView.getOverlays().add(0, itemOverlay);

		String ctxId = getMomlContext().getId();
		// Without a data source there is one pass. With one there is a pass per row, so 3 rows and
		// 2 ANNOTATION children give 6 markers.
		int rows = dataSourceId == null ? 1 : DataSourceManager.getDataSourceNodeSize(ctxId, dataSourceId);
		XpathManager xpathManager = new XpathManager();
		for (int row = 0; row < rows; row++) {
			for (int i = 0; i < uiElement.getItemSize(); i++) {
				ComponentElement child = (ComponentElement) uiElement.getItem(i);
				if (!child.getName().equals("ANNOTATION")) {
					continue;
				}
				if (dataSourceId != null) {
					// The row has to be selected before annotationAttr runs, so that the scripts
					// read that row's values.
					xpathManager.xpathSaveDataSource(ctxId, dataSourceId, row);
				}
				GeoPoint point = new GeoPoint((int) Math.round(MOMLMisc.parseDoubleLenient(annotationAttr(child, "latitude")) * 1E6),
						(int) Math.round(MOMLMisc.parseDoubleLenient(annotationAttr(child, "longitude")) * 1E6));
				itemOverlay.addItem(new OverlayItem(point, annotationAttr(child, "title"), annotationAttr(child, "subtitle")));
			}
		}
		// Forces a redraw so the rebuilt markers appear.
		mapView.invalidate();
	}

	private String annotationAttr(ComponentElement child, String name) {
		String value = child.getAttrValue(name);
		// A missing attribute gives an empty string without evaluation. Any other value is run as
		// a script in this view's context.
		return value == null ? "" : ScriptEvaluator.parseString(getMomlContext(), new CallContext(this), value);
	}

	@Override
	public void remove() {
		// Stops location updates before the base class removes the view.
		myLocationOverlay.disableMyLocation();
		super.remove();
	}
}
