// Stand-in for com.google.android.maps.MyLocationOverlay (the Google Maps v1 add-on, which no
// registry serves): the device's own position on a MapView. enableMyLocation listens to the
// platform's LocationManager (GPS and network providers that are on, starting from their last
// known fixes); runOnFirstFix runs a task at once when a fix is known, else when the first one
// arrives (on the thread the fix comes in on; the add-on used a thread of its own). It draws a dot
// at the last fix.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;

public class MyLocationOverlay extends Overlay implements LocationListener {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final Context context;
	private final MapView mapView;
	private final ArrayList<Runnable> firstFixTasks = new ArrayList<Runnable>();
	private Location lastFix;
	private boolean enabled;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context;
		this.mapView = mapView;
	}

	/** False when no provider is on. */
	public boolean enableMyLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : PROVIDERS) {
			if (!manager.isProviderEnabled(provider)) {
				continue;
			}
			Location known = manager.getLastKnownLocation(provider);
			if (known != null && (lastFix == null || known.getTime() > lastFix.getTime())) {
				lastFix = known;
			}
			manager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
			enabled = true;
		}
		return enabled;
	}

	public void disableMyLocation() {
		((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		enabled = false;
	}

	/** The last fix, or null before the first. */
	public GeoPoint getMyLocation() {
		if (lastFix == null) {
			return null;
		}
		return new GeoPoint((int) Math.round(lastFix.getLatitude() * 1E6), (int) Math.round(lastFix.getLongitude() * 1E6));
	}

	/** True when a fix was known and the task has run. */
	public boolean runOnFirstFix(Runnable task) {
		if (lastFix != null) {
			task.run();
			return true;
		}
		firstFixTasks.add(task);
		return false;
	}

	@Override
	public void onLocationChanged(Location location) {
		lastFix = location;
		ArrayList<Runnable> tasks = new ArrayList<Runnable>(firstFixTasks);
		firstFixTasks.clear();
		for (Runnable task : tasks) {
			task.run();
		}
		mapView.invalidate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || !enabled || lastFix == null) {
			return;
		}
		// Only a dot here; the add-on's overlay also draws a circle for the fix's accuracy.
		Point p = mapView.toPixels(getMyLocation());
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.rgb(0x33, 0x66, 0xEE));
		canvas.drawCircle(p.x, p.y, 8, paint);
	}
}
