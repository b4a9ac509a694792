// Stand-in for com.google.android.maps.MapView (the Google Maps v1 add-on, which no registry
// serves). The add-on's tiles and map service are not rebuilt: the view keeps the centre and zoom
// level (1 to 21) on a Web Mercator plane of 256 << zoom pixels, draws a plain ground with its
// overlays over it, and offers a tap to its overlays (the last added first) at the map point under
// the finger. Its zoom buttons are the platform's ZoomButtonsController, whose listener the map's
// user sets; the stand-in does not open the buttons' window itself.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ZoomButtonsController;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 21;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller;
	private final int touchSlop;
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = MIN_ZOOM;
	private ZoomButtonsController zoomButtons;
	private float downX;
	private float downY;
	private boolean tapping;

	/**
	 * apiKey is ignored here; the add-on's MapView needs it to fetch tiles.
	 */
	public MapView(Context context, String apiKey) {
		super(context);
		controller = new MapController(this);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public ZoomButtonsController getZoomButtonsController() {
		if (zoomButtons == null) {
			zoomButtons = new ZoomButtonsController(this);
		}
		return zoomButtons;
	}

	/** Moves the map (MapController's work); the zoom level is kept within the map's range. */
	void moveTo(GeoPoint point, int zoomLevel) {
		center = point;
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		invalidate();
	}

	private double worldSize() {
		return 256.0 * (1 << zoom);
	}

	private static double worldX(GeoPoint p, double size) {
		return (p.getLongitudeE6() / 1E6 + 180) / 360 * size;
	}

	private static double worldY(GeoPoint p, double size) {
		double lat = Math.toRadians(p.getLatitudeE6() / 1E6);
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * size;
	}

	/** Where the point lies on this view. */
	Point toPixels(GeoPoint p) {
		double size = worldSize();
		return new Point((int) Math.round(worldX(p, size) - worldX(center, size) + getWidth() / 2.0),
				(int) Math.round(worldY(p, size) - worldY(center, size) + getHeight() / 2.0));
	}

	/** The map point under the given pixel of this view. */
	GeoPoint fromPixels(int x, int y) {
		double size = worldSize();
		double wx = worldX(center, size) + x - getWidth() / 2.0;
		double wy = worldY(center, size) + y - getHeight() / 2.0;
		double lng = wx / size * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lng * 1E6));
	}

	/**
	 * Children are not laid out here; the add-on's MapView places them by their LayoutParams.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xD8));
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, true);
			overlay.draw(canvas, this, false);
		}
	}

	/**
	 * A drag does not pan the map here, unlike the add-on's MapView.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			tapping = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
				tapping = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (tapping) {
				GeoPoint p = fromPixels((int) event.getX(), (int) event.getY());
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(p, this)) {
						break;
					}
				}
			}
			tapping = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			tapping = false;
			break;
		}
		return true;
	}
}
