// Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Maps v2 in Play services,
// which no registry serves), on support-v4 r7's Fragment: a fragment whose view is a GoogleMap's
// view. getMap() is null until the view is made; the map listens for the device's position only
// while the fragment is resumed.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		map = new GoogleMap(inflater.getContext());
		return map.getView();
	}

	public final GoogleMap getMap() {
		return map;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (map != null) {
			map.setListening(true);
		}
	}

	@Override
	public void onPause() {
		if (map != null) {
			map.setListening(false);
		}
		super.onPause();
	}
}
