// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps v2 in Play services, which no
// registry serves). The map service and its tiles are not rebuilt: the map keeps its camera
// (target and zoom level 2 to 21, on a Web Mercator plane of 256 * 2^zoom pixels), its markers and
// the device's position, and its view draws a plain ground with a pin per marker and a dot at the
// device's position. As on the device: a drag moves the camera, and the camera listener hears of
// every camera move (a drag when the finger lifts); a tap on a pin moves the camera to it and
// opens the marker's info window (its title, and its snippet below), a tap elsewhere closes it,
// and a tap on the info window calls the info window listener; with my location on, the map
// listens to the platform's LocationManager (GPS and network providers that are on, starting from
// their last known fixes) while its fragment is resumed, and tells the my-location listener of
// each fix.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * No method here checks the thread, unlike the Maps class, which throws IllegalStateException when
 * called off the main thread.
 */
public final class GoogleMap {

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	private static final float MIN_ZOOM = 2;
	private static final float MAX_ZOOM = 21;
	private static final double MAX_LATITUDE = 85.05112878;
	/** A pin's radius in pixels; it stands on its point. */
	private static final int PIN = 12;
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final Surface view;
	private final TextView infoWindow;
	private final ArrayList<Marker> markers = new ArrayList<Marker>();
	private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
	private OnCameraChangeListener cameraChangeListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnMyLocationChangeListener myLocationChangeListener;
	private Marker infoWindowMarker;
	private boolean myLocationEnabled;
	private boolean listening;
	private Location myLocation;

	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			myLocation = location;
			view.invalidate();
			if (myLocationChangeListener != null) {
				myLocationChangeListener.onMyLocationChange(location);
			}
		}
	};

	GoogleMap(Context context) {
		view = new Surface(context);
		infoWindow = new TextView(context);
		infoWindow.setBackgroundColor(Color.WHITE);
		infoWindow.setTextColor(Color.BLACK);
		infoWindow.setPadding(8, 4, 8, 4);
		infoWindow.setVisibility(View.GONE);
		infoWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (infoWindowClickListener != null && infoWindowMarker != null) {
					infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
				}
			}
		});
		view.addView(infoWindow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** The map's view, for its fragment. */
	View getView() {
		return view;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		myLocationChangeListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	/** Takes every marker off the map. */
	public void clear() {
		markers.clear();
		showInfoWindow(null);
		view.invalidate();
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		setCamera(update.target != null ? update.target : camera.target, Float.isNaN(update.zoom) ? camera.zoom : update.zoom);
		cameraChanged();
	}

	/** As moveCamera: the stand-in does not animate. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void setMyLocationEnabled(boolean enabled) {
		// With my location on, the Maps view also shows a button that centres the camera on the
		// fix; this stub shows none.
		myLocationEnabled = enabled;
		updateLocationRequest();
	}

	/** The last fix, or null before the first. */
	public Location getMyLocation() {
		return myLocation;
	}

	/** The fragment's resume (true) and pause (false). */
	void setListening(boolean on) {
		listening = on;
		updateLocationRequest();
	}

	private void updateLocationRequest() {
		LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
		manager.removeUpdates(locationListener);
		if (!myLocationEnabled || !listening) {
			return;
		}
		Location best = myLocation;
		for (String provider : PROVIDERS) {
			if (!manager.isProviderEnabled(provider)) {
				continue;
			}
			Location known = manager.getLastKnownLocation(provider);
			if (known != null && (best == null || known.getTime() > best.getTime())) {
				best = known;
			}
			manager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
		}
		if (best != myLocation) {
			locationListener.onLocationChanged(best);
		}
	}

	private void setCamera(LatLng target, float zoom) {
		camera = CameraPosition.fromLatLngZoom(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
		placeInfoWindow();
		view.invalidate();
	}

	private void cameraChanged() {
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(camera);
		}
	}

	private double worldSize() {
		return 256 * Math.pow(2, camera.zoom);
	}

	private static double worldX(LatLng p, double size) {
		return (p.longitude + 180) / 360 * size;
	}

	private static double worldY(LatLng p, double size) {
		double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, p.latitude)));
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * size;
	}

	private static LatLng fromWorld(double x, double y, double size) {
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size)))), x / size * 360 - 180);
	}

	private PointF toScreen(LatLng p) {
		double size = worldSize();
		return new PointF((float) (worldX(p, size) - worldX(camera.target, size) + view.getWidth() / 2.0),
				(float) (worldY(p, size) - worldY(camera.target, size) + view.getHeight() / 2.0));
	}

	/** Moves the target against a drag of the ground by (dx, dy) pixels. */
	private void pan(float dx, float dy) {
		double size = worldSize();
		setCamera(fromWorld(worldX(camera.target, size) - dx, worldY(camera.target, size) - dy, size), camera.zoom);
	}

	private void tap(float x, float y) {
		// The last marker is drawn last, so it lies on top.
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			PointF p = toScreen(marker.getPosition());
			if (Math.abs(x - p.x) <= PIN && y <= p.y && y >= p.y - 2 * PIN) {
				moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
				showInfoWindow(marker.getTitle() != null ? marker : null);
				return;
			}
		}
		showInfoWindow(null);
	}

	private void showInfoWindow(Marker marker) {
		infoWindowMarker = marker;
		if (marker == null) {
			infoWindow.setVisibility(View.GONE);
			return;
		}
		String snippet = marker.getSnippet();
		infoWindow.setText(snippet == null || snippet.length() == 0 ? marker.getTitle() : marker.getTitle() + "\n" + snippet);
		infoWindow.setVisibility(View.VISIBLE);
		placeInfoWindow();
	}

	/** Over the pin of its marker. */
	private void placeInfoWindow() {
		if (infoWindowMarker == null) {
			return;
		}
		infoWindow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		PointF p = toScreen(infoWindowMarker.getPosition());
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) infoWindow.getLayoutParams();
		params.leftMargin = Math.round(p.x) - infoWindow.getMeasuredWidth() / 2;
		params.topMargin = Math.round(p.y) - 2 * PIN - infoWindow.getMeasuredHeight();
		infoWindow.setLayoutParams(params);
	}

	private final class Surface extends FrameLayout {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final int touchSlop;
		private float downX;
		private float downY;
		private float lastX;
		private float lastY;
		private boolean dragging;

		Surface(Context context) {
			super(context);
			touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
			setWillNotDraw(false);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			placeInfoWindow();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xD8));
			paint.setColor(Color.rgb(0xDD, 0x33, 0x33));
			for (Marker marker : markers) {
				PointF p = toScreen(marker.getPosition());
				canvas.drawCircle(p.x, p.y - PIN, PIN, paint);
			}
			if (myLocationEnabled && myLocation != null) {
				PointF p = toScreen(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
				paint.setColor(Color.rgb(0x33, 0x66, 0xEE));
				canvas.drawCircle(p.x, p.y, 8, paint);
			}
		}

		/**
		 * Only a one-finger drag and a tap are handled. The Maps view also zooms on pinch and
		 * double tap, and rotates and tilts on two-finger gestures; none of that happens here.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = event.getX();
				downY = lastY = event.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!dragging && (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop)) {
					dragging = true;
				}
				if (dragging) {
					pan(event.getX() - lastX, event.getY() - lastY);
				}
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					cameraChanged();
				} else {
					tap(event.getX(), event.getY());
				}
				dragging = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					cameraChanged();
				}
				dragging = false;
				break;
			}
			return true;
		}
	}
}
