/*
 * Embeds a Google Maps v2 fragment in a frame that serves as the control's view, and keeps the
 * wanted camera position and markers in fields so they can be set before the map exists. onActive
 * is the point where the map becomes usable: it hooks the listeners, then applies the stored
 * camera, markers and any pending myPosition request. Attribute updates and data-source changes
 * rebuild the marker list through loadAnnotations, which pushes the markers to the map once it
 * exists. remove turns off location tracking and detaches the fragment.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.content.Context;
import android.location.Location;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.fenmevex.moml.core.framework.ActiveListener;
import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.core.framework.MapCameraChangeListener;
import org.fenmevex.moml.core.framework.MapInfoWindowClickListener;
import org.fenmevex.moml.core.framework.Marker2;
import org.fenmevex.moml.core.framework.ResumeAwareMapFragment;
import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.datasource.XpathManager;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * MAPVIEW2 (and MAPVIEW outside a MapActivity) on Google Maps v2: a map fragment in the control,
 * so the host activity must be a FragmentActivity; elsewhere the control stays empty. Attributes
 * and ANNOTATION children as MAPVIEW; each annotation is a marker whose info window shows its
 * title and subtitle. A tap on an info window sends "onAnnTouched" (index, title); every camera
 * move sends "onCameraChanged" (latitude, longitude, zoomLevel). myPosition() centres the map on
 * the device's position, now or at the first fix.
 */
public class MOMLUIMapView2 extends AttributedFrameLayout implements ActiveListener, Marker2, GoogleMap.OnMyLocationChangeListener {

	/**
	 * The generated id of this frame is the container the fragment transaction targets.
	 */
	private FrameLayout mapFrame;
	/**
	 * This stays null when the window context is not a FragmentActivity.
	 */
	private ResumeAwareMapFragment mapFragment;
	/**
	 * This stays null until onActive, and every method that touches the map checks for null first.
	 */
	private GoogleMap map;
	/**
	 * Latitude, longitude and zoomLevel hold the wanted camera even while the map is null;
	 * moveCamera reads them and notifyCameraChanged reports them.
	 */
	private double latitude;
	private double longitude;
	private int zoomLevel;
	/**
	 * The options are kept so the markers can be added again after map.clear, or when the map
	 * appears after loading.
	 */
	private final ArrayList<MarkerOptions> annotations = new ArrayList<MarkerOptions>();
	/**
	 * This flag is a pending one-shot request: myPosition sets it, and the first position actually
	 * used clears it.
	 */
	private boolean centerOnMyLocation;

	public static ObjectApiInfo objApiInfo;
	/**
	 * The info is built once and shared by all instances. The second name given to each property
	 * matches the getMap/setMap pairs below.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("MAPVIEW2", "1.0.0", "1.0.0", "", MOMLUIMapView2.class.getSuperclass());
			objApiInfo.registerProperty("latitude", "MapLatitude", "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("longitude", "MapLongitude", "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("zoomLevel", "MapZoomLevel", "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("myPosition", null, 0, "1.0.0", "1.0.0", "");
		}
		return objApiInfo;
	}

	public MOMLUIMapView2(MOMLContext context, MOMLUIFrameLayout parent, ComponentElement element) {
		super(context, parent, element);
		mapFrame = new FrameLayout(getWindowContext());
		// A unique id is needed because the fragment manager locates its container by id.
		mapFrame.setId(View.generateViewId());
		getBaseGroupView().addView(mapFrame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		Context windowContext = getWindowContext();
		if (windowContext instanceof FragmentActivity) {
			// The fragment tells onActive when it resumes; its map exists from then on.
			mapFragment = new ResumeAwareMapFragment(this);
			((FragmentActivity) windowContext).getSupportFragmentManager().beginTransaction().add(mapFrame.getId(), mapFragment).commit();
		}
	}

	/**
	 * Unlike setMapLatitude, these static setters do not call moveCamera, so recording a position
	 * the map reports does not push it back to the map.
	 */
	public static void setLatitude(MOMLUIMapView2 v, double latitude) {
		v.latitude = latitude;
	}

	public static void setLongitude(MOMLUIMapView2 v, double longitude) {
		v.longitude = longitude;
	}

	public static void setZoomLevel(MOMLUIMapView2 v, int zoomLevel) {
		v.zoomLevel = zoomLevel;
	}

	/** Sends "onCameraChanged" with the camera's place, as the camera listener left it. */
	public static void notifyCameraChanged(MOMLUIMapView2 v) {
		// The arguments are flattened name/value pairs, for example
		// ["latitude","37.5","longitude","127.0","zoomLevel","12"].
		ArrayList<String> _argv = new ArrayList<String>();
		_argv.add("latitude");
		_argv.add(v.latitude + "");
		_argv.add("longitude");
		_argv.add(v.longitude + "");
		_argv.add("zoomLevel");
		_argv.add(v.zoomLevel + "");
		v.dispatchEvent("onCameraChanged", _argv);
	}

	@Override
	public void onActive() {
		// The map and its listeners are set up only once; later calls return early.
		if (map != null) {
			return;
		}
		// mapFragment is only created when the window is a FragmentActivity.
		map = mapFragment.getMap();
		map.setOnCameraChangeListener(new MapCameraChangeListener(this));
		map.setOnInfoWindowClickListener(new MapInfoWindowClickListener(this));
		map.setOnMyLocationChangeListener(this);
		// The stored camera and markers, which may have been set before the map existed, are
		// applied only after the listeners are hooked.
		moveCamera();
		showAnnotations();
		if (centerOnMyLocation) {
			myPosition();
		}
	}

	@Override
	public View getCtrlView() {
		return mapFrame;
	}

	/** Listens for the device's position and centres the map on it, now or at the first fix. */
	public void myPosition() {
		// The flag is set first so that a call made before the map exists is replayed by onActive.
		centerOnMyLocation = true;
		if (map == null) {
			return;
		}
		map.setMyLocationEnabled(true);
		// With a known fix the map is centred now; otherwise the first onMyLocationChange centres
		// it.
		if (map.getMyLocation() != null) {
			onMyLocationChange(map.getMyLocation());
		}
	}

	@Override
	public void onMyLocationChange(Location location) {
		if (!centerOnMyLocation) {
			return;
		}
		// Clearing the flag before animating means later fixes leave the camera where the user
		// moved it.
		centerOnMyLocation = false;
		map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
	}

	private void moveCamera() {
		if (map != null) {
			// A field that was never set is 0, so with nothing set the camera goes to 0,0 at zoom
			// 0.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoomLevel));
		}
	}

	public double getMapLatitude() {
		return latitude;
	}

	/**
	 * Each setter moves the camera at once when the map exists, so setting all three moves it
	 * three times.
	 */
	public void setMapLatitude(double latitude) {
		this.latitude = latitude;
		moveCamera();
	}

	public double getMapLongitude() {
		return longitude;
	}

	public void setMapLongitude(double longitude) {
		this.longitude = longitude;
		moveCamera();
	}

	public int getMapZoomLevel() {
		return zoomLevel;
	}

	public void setMapZoomLevel(int zoomLevel) {
		this.zoomLevel = zoomLevel;
		moveCamera();
	}

	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
		// An attribute is applied only when it needs updating and is not empty; its script is
		// evaluated and then parsed leniently.
		if (isUpdateNeedAttr("latitude") && MOMLMisc.isNotEmpty(getAttrValue("latitude"))) {
			setMapLatitude(MOMLMisc.parseDoubleLenient(parseLayoutAttrScript("latitude")));
		}
		if (isUpdateNeedAttr("longitude") && MOMLMisc.isNotEmpty(getAttrValue("longitude"))) {
			setMapLongitude(MOMLMisc.parseDoubleLenient(parseLayoutAttrScript("longitude")));
		}
		if (isUpdateNeedAttr("zoomLevel") && MOMLMisc.isNotEmpty(getAttrValue("zoomLevel"))) {
			// The cast truncates, so a parsed 12.7 becomes zoom 12.
			setMapZoomLevel((int) MOMLMisc.parseDoubleLenient(parseLayoutAttrScript("zoomLevel")));
		}
		// This runs on every attribute pass, and after the initial update it also reloads the
		// annotations.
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

	/** A marker per ANNOTATION child, or per child and data source row. */
	private void loadAnnotations() {
		annotations.clear();
		String ctxId = getMomlContext().getId();
		// Without a data source there is one pass; with one there is a pass per row, so 3 rows and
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
					// The current row is saved before the child's attributes are evaluated, one
					// call for each child in each row.
					xpathManager.xpathSaveDataSource(ctxId, dataSourceId, row);
				}
				LatLng position = new LatLng(MOMLMisc.parseDoubleLenient(annotationAttr(child, "latitude")),
						MOMLMisc.parseDoubleLenient(annotationAttr(child, "longitude")));
				annotations.add(new MarkerOptions().position(position).title(annotationAttr(child, "title")).snippet(annotationAttr(child, "subtitle")));
			}
		}
		// If the map is still null, onActive shows this list later.
		showAnnotations();
	}

	private String annotationAttr(ComponentElement child, String name) {
		String value = child.getAttrValue(name);
		// A missing attribute gives "" instead of null; a present one is evaluated as a script
		// string in this control's call context.
		return value == null ? "" : ScriptEvaluator.parseString(getMomlContext(), new CallContext(this), value);
	}

	private void showAnnotations() {
		if (map == null) {
			return;
		}
		// Clearing first keeps a reload from adding duplicate markers.
		map.clear();
		for (MarkerOptions options : annotations) {
			map.addMarker(options);
		}
	}

	@Override
	public void remove() {
		if (map != null) {
			map.setMyLocationEnabled(false);
		}
		// mapFragment is only set when the window is a FragmentActivity, so the cast matches.
		// commitAllowingStateLoss lets the removal run even after the activity's state has been
		// saved.
		if (mapFragment != null) {
			((FragmentActivity) getWindowContext()).getSupportFragmentManager().beginTransaction().remove(mapFragment).commitAllowingStateLoss();
		}
		super.remove();
	}
}
