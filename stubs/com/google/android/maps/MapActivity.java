// Stand-in for com.google.android.maps.MapActivity (the Google Maps v1 add-on, which no registry
// serves): the activity a v1 MapView lives in. The add-on's map service is not rebuilt, so it is a
// plain Activity whose subclass says whether it shows a route.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
