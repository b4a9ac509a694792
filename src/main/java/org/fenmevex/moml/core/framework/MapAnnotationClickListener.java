package org.fenmevex.moml.core.framework;

import android.content.DialogInterface;

import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Fires the map's "onAnnTouched" event when the OK button of a marker's dialog is pressed.
 */
final class MapAnnotationClickListener implements DialogInterface.OnClickListener {
	private MapItemOverlay owner;
	private final int index;
	private final OverlayItem item;
	MapAnnotationClickListener(MapItemOverlay owner, int index, OverlayItem item) {
		this.owner = owner;
		this.index = index;
		this.item = item;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Arguments go as name/value pairs, so index 3 with title "Home" gives ["index", "3",
		// "title", "Home"].
		ArrayList<String> _argv = new ArrayList<String>();
		_argv.add("index");
		_argv.add(index + "");
		_argv.add("title");
		_argv.add(item.getTitle());
		owner.mapView.dispatchEvent("onAnnTouched", _argv);
	}
}
