/*
 * Exercises the two map controls: MAPVIEW inside a MOMLMapActivity runs on the Maps v1 MapView,
 * while MAPVIEW2, and MAPVIEW in a MOMLFragmentActivity, run on the v2 control. The shared doc
 * builder lays out one map with two fixed annotations and a second map whose annotations come from
 * a data source. Event functions record annotation taps and camera moves in userVariable, so the
 * tests read them back through script. Taps go through ListControlsTest.touch, location fixes go
 * through Robolectric's shadow LocationManager, and settle lets posted callbacks finish before the
 * assertions.
 */
package org.fenmevex.moml.framework.pub.ui;

import static org.fenmevex.moml.framework.pub.datasource.DataSourceTest.esc;
import static org.fenmevex.moml.framework.pub.ui.ListControlsTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.fenmevex.moml.core.framework.MapItemOverlay;
import org.fenmevex.moml.framework.MomlTestHost;
import org.fenmevex.moml.framework.pub.core.MOMLFragmentActivity;
import org.fenmevex.moml.framework.pub.core.MOMLMapActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowZoomButtonsController;

import android.app.AlertDialog;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.MapView;

/** MAPVIEW on Maps v1 in a MOMLMapActivity, MAPVIEW2 on Maps v2 in a MOMLFragmentActivity. */
@RunWith(RobolectricTestRunner.class)
public class MapViewTest {
	/**
	 * touched appends each annotation event as index:title; to ann, so a run of events leaves a
	 * readable history, while moved overwrites cam with the latest centre and zoom.
	 */
	static final String FUNCS = "<FUNCTION id=\"touched(index, title)\"><CMD cmd=\"userVariable.ann = userVariable.ann + index + ':' + title + ';'\"/></FUNCTION>"
			+ "<FUNCTION id=\"moved(lat, lng, zoom)\"><CMD cmd=\"userVariable.cam = lat + ',' + lng + ',' + zoom\"/></FUNCTION>";
	/**
	 * City Hall's coordinates equal the main map's centre, so a tap at the centre hits that pin.
	 */
	static final String ANNOTATIONS = "<ANNOTATION latitude=\"37.5512\" longitude=\"126.9882\" title=\"Tower\" subtitle=\"Namsan\"/>"
			+ "<ANNOTATION latitude=\"37.5665\" longitude=\"126.978\" title=\"City Hall\" subtitle=\"Seoul\"/>";
	/**
	 * The annotation attributes are evaluated once per /l/p row, and position counts rows from 0,
	 * so the first row's subtitle is row 0; the string also closes the map's start tag itself,
	 * just before the ANNOTATION template.
	 */
	static final String ROWS = " dataList=\"/l/p\" dataSource=\"" + esc("<l><p><lat>35.1</lat><lng>129.04</lng><name>Busan</name></p>"
			+ "<p><lat>33.5</lat><lng>126.53</lng><name>Jeju</name></p></l>") + "\"><ANNOTATION latitude=\"{xpath.evaluate('lat')}\""
			+ " longitude=\"{xpath.evaluate('lng')}\" title=\"{xpath.evaluate('name')}\" subtitle=\"row {xpath.position}\"/>";

	/**
	 * Builds two maps of the given element: map, centred on City Hall at zoom 15 with ANNOTATIONS,
	 * and rows, centred on the Busan row at zoom 10; attrs goes into the first map's start tag
	 * only.
	 */
	static String doc(String element, String attrs) {
		return FUNCS + "<UILAYOUT><" + element + " id=\"map\" layout=\"0,0,parent.width,400\" latitude=\"37.5665\" longitude=\"126.978\" zoomLevel=\"15\"" + attrs + ">" + ANNOTATIONS + "</" + element + ">"
				+ "<" + element + " id=\"rows\" layout=\"0,400,parent.width,300\" latitude=\"35.1\" longitude=\"129.04\" zoomLevel=\"10\"" + ROWS + "</" + element + "></UILAYOUT>";
	}

	/**
	 * A GPS location at the given point, stamped with the current time.
	 */
	static Location fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/**
	 * Gives the Robolectric shadow of the host activity's LocationManager, through which the tests
	 * switch providers and feed fixes.
	 */
	static ShadowLocationManager location(MomlTestHost host) {
		return shadowOf((LocationManager) host.activity.getSystemService(Context.LOCATION_SERVICE));
	}

	/** A tap just above the middle of the map, on the pin standing there. */
	static void tapCentre(View map) {
		touch(map, map.getWidth() / 2, map.getHeight() / 2 - 8, map.getHeight() / 2 - 8);
	}

	/**
	 * Depth-first search that returns v itself when it matches, otherwise the first match among
	 * its descendants in child order, or null.
	 */
	static <T> T first(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = first(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Cancel leaves ann unchanged; the positive button runs onAnnTouched with City Hall's index 1,
	 * as it is the second annotation.
	 */
	@Test
	public void mapViewInAMapActivityShowsAnnotationsZoomsCentresAndRunsTheTappedAnnotationsEvent() throws Exception {
		MomlTestHost host = MomlTestHost.withDocument(MOMLMapActivity.class, doc("MAPVIEW", " showMyPosition=\"true\""));
		host.run("root.map.addEventListener('onAnnTouched', 'function.touched')");
		MOMLUIMapView map = (MOMLUIMapView) host.find("root.map");
		MapView mapView = MOMLUIMapView.getMapView(map);
		// The first overlay holds one item per annotation.
		assertEquals(2, ((MapItemOverlay) mapView.getOverlays().get(0)).size());
		assertEquals("37.5665", host.run("root.map.latitude"));

		// Cancel only closes the dialog; OK runs the event.
		tapCentre(mapView);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Seoul", shadowOf(dialog).getMessage().toString());
		// The positive button carries the framework's fixed label text.
		assertEquals("확인", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		MomlTestHost.settle();
		assertEquals("", host.run("userVariable.ann"));
		tapCentre(mapView);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MomlTestHost.settle();
		assertEquals("1:City Hall;", host.run("userVariable.ann"));

		// The zoom buttons: in, then out.
		ShadowZoomButtonsController zoom = shadowOf(mapView.getZoomButtonsController());
		// Each zoom button steps one level: 15 to 16, then two steps out to 14.
		zoom.simulateZoomInButtonClick();
		assertEquals("16", host.run("root.map.zoomLevel"));
		zoom.simulateZoomOutButtonClick();
		zoom.simulateZoomOutButtonClick();
		assertEquals("14", host.run("root.map.zoomLevel"));

		// My position: the button listens, the first fix centres the map.
		View button = map.getChildAt(map.getChildCount() - 1);
		button.performClick();
		// Once the button is listening, the first fix recentres the map, and the script latitude
		// and longitude report that fix.
		location(host).simulateLocation(fix(37.4, 127.1));
		MomlTestHost.settle();
		assertEquals("37.4", host.run("root.map.latitude"));
		assertEquals("127.1", host.run("root.map.longitude"));

		// The data source's rows.
		MapView rows = MOMLUIMapView.getMapView((MOMLUIMapView) host.find("root.rows"));
		assertEquals(2, ((MapItemOverlay) rows.getOverlays().get(0)).size());
		tapCentre(rows);
		assertEquals("Busan", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("row 0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/**
	 * On v2 a pin tap opens an info window inside the map surface that shows title and subtitle on
	 * two lines, and clicking the window runs onAnnTouched, here with index 0 for City Hall.
	 */
	@Test
	public void mapView2ShowsAnnotationsAndRunsCameraAndInfoWindowEvents() throws Exception {
		MomlTestHost host = MomlTestHost.withDocument(MOMLFragmentActivity.class, doc("MAPVIEW2", ""));
		host.run("root.map.addEventListener('onAnnTouched', 'function.touched')");
		host.run("root.map.addEventListener('onCameraChanged', 'function.moved')");
		MOMLUIMapView2 map = (MOMLUIMapView2) host.find("root.map");
		// The map surface is the first child of the control's view.
		ViewGroup surface = (ViewGroup) ((ViewGroup) map.getCtrlView()).getChildAt(0);

		tapCentre(surface);
		TextView info = first(surface, TextView.class);
		assertEquals("City Hall\nSeoul", info.getText().toString());
		info.performClick();
		MomlTestHost.settle();
		assertEquals("0:City Hall;", host.run("userVariable.ann"));

		// A drag down moves the camera north.
		touch(surface, 100, 100, 130, 160, 200, 200);
		String cam = host.run("userVariable.cam");
		assertTrue(cam, Double.parseDouble(host.run("root.map.latitude")) > 37.5665);
		// The event string must match the script values exactly, so onCameraChanged reports the
		// same centre the control stores, with the zoom still at 15.
		assertEquals(host.run("root.map.latitude") + "," + host.run("root.map.longitude") + ",15", cam);

		// A zoom change from script fires onCameraChanged as well.
		host.run("root.map.zoomLevel = 12");
		assertTrue(host.run("userVariable.cam"), host.run("userVariable.cam").endsWith(",12"));

		// myPosition() followed by a fix moves the camera to that fix and keeps zoom 12.
		host.run("root.map.myPosition()");
		location(host).simulateLocation(fix(37.4, 127.1));
		MomlTestHost.settle();
		assertEquals("37.4,127.1,12", host.run("userVariable.cam"));
	}

	/**
	 * With zoomLimit the cap here is one level above the starting 15, so the second zoom-in does
	 * nothing.
	 */
	@Test
	public void zoomButtonsStopAtTheCapAndPullBackToIt() throws Exception {
		MomlTestHost host = MomlTestHost.withDocument(MOMLMapActivity.class, "<UILAYOUT><MAPVIEW id=\"map\" layout=\"0,0,200,200\" zoomLevel=\"15\" zoomLimit=\"true\"/>"
				+ "<MAPVIEW id=\"free\" layout=\"0,200,200,200\" zoomLevel=\"21\"/></UILAYOUT>");
		ShadowZoomButtonsController limited = shadowOf(MOMLUIMapView.getMapView((MOMLUIMapView) host.find("root.map")).getZoomButtonsController());
		limited.simulateZoomInButtonClick();
		limited.simulateZoomInButtonClick();
		assertEquals("16", host.run("root.map.zoomLevel"));
		// Without the limit the cap is 20: a map above it is pulled back to it, zooming out has no cap.
		ShadowZoomButtonsController free = shadowOf(MOMLUIMapView.getMapView((MOMLUIMapView) host.find("root.free")).getZoomButtonsController());
		free.simulateZoomInButtonClick();
		assertEquals("20", host.run("root.free.zoomLevel"));
		free.simulateZoomOutButtonClick();
		assertEquals("19", host.run("root.free.zoomLevel"));
	}

	/**
	 * With both providers off, myPosition takes no fix, so a simulated one changes nothing; with
	 * the network provider on and a last known fix, the map centres at once, with no new fix and
	 * no settle.
	 */
	@Test
	public void myPositionUsesAKnownFixAtOnceAndNoneWithTheProvidersOff() throws Exception {
		MomlTestHost host = MomlTestHost.withDocument(MOMLMapActivity.class, "<UILAYOUT><MAPVIEW id=\"map\" layout=\"0,0,200,200\" latitude=\"10\" longitude=\"20\"/></UILAYOUT>");
		location(host).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		location(host).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		host.run("root.map.myPosition()");
		location(host).simulateLocation(fix(37.4, 127.1));
		assertEquals("10", host.run("root.map.latitude"));

		location(host).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		location(host).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(35.1, 129.04));
		host.run("root.map.myPosition()");
		assertEquals("35.1", host.run("root.map.latitude"));
	}

	/**
	 * Assigning a new data source replaces the row annotations, and tapping bare ground hides the
	 * open info window.
	 */
	@Test
	public void newDataSourceReplacesTheAnnotationsAndGroundTapClosesTheInfoWindow() throws Exception {
		MomlTestHost host = MomlTestHost.withDocument(MOMLFragmentActivity.class, doc("MAPVIEW", ""));
		// MAPVIEW outside a MapActivity is the v2 map.
		MOMLUIMapView2 rows = (MOMLUIMapView2) host.find("root.rows");
		View surface = ((ViewGroup) rows.getCtrlView()).getChildAt(0);
		// The single new row sits at the map's centre, so the centre tap hits it, and as the first
		// row its subtitle is row 0.
		host.run("root.rows.dataSource = '<l><p><lat>35.1</lat><lng>129.04</lng><name>Haeundae</name></p></l>'");
		tapCentre(surface);
		TextView info = first(surface, TextView.class);
		assertEquals("Haeundae\nrow 0", info.getText().toString());
		// (10, 10) is far from any pin, so the touch lands on bare ground.
		touch(surface, 10, 10, 10);
		assertEquals(View.GONE, info.getVisibility());
	}

	/**
	 * Unregistered callbacks must stop getting lifecycle calls: the first pause and resume is
	 * counted, and the second, after unregister, is not.
	 */
	@Test
	public void mapActivityUnregistersLifecycleCallbacks() throws Exception {
		final int[] resumed = new int[1];
		// A dynamic proxy implements the callback interface; it counts onActivityResumed calls and
		// otherwise does nothing.
		ActivityLifecycleCallbacks callbacks = (ActivityLifecycleCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ActivityLifecycleCallbacks.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("onActivityResumed")) {
							resumed[0]++;
						}
						// equals answers by identity so that unregister can find this object in
						// the activity's list, and every other method returns null.
						return method.getName().equals("equals") ? proxy == args[0] : null;
					}
				});
		MomlTestHost host = MomlTestHost.withDocument(MOMLMapActivity.class, "<UILAYOUT></UILAYOUT>");
		MOMLMapActivity activity = (MOMLMapActivity) host.activity;
		activity.registerActivityLifecycleCallbacks(callbacks);
		host.controller.pause().resume();
		activity.unregisterActivityLifecycleCallbacks(callbacks);
		host.controller.pause().resume();
		assertEquals(1, resumed[0]);
	}
}
