/*
 * Exposes the device's location to scripts as the "device.gps" object and reverse-geocodes
 * coordinates into address parts. The system LocationManager is fetched lazily on first use. When
 * both the helper class and the Play Services location class can be loaded, a reflectively built
 * client drives updates; otherwise updates are requested directly from the best enabled provider.
 * One GpsLocationListener feeds both paths, and the static accessors let code outside the class
 * read and change lastLocation, provider and the flags. latitude and longitude read lastLocation,
 * falling back to the last known fix of the provider that start chose, and removeGPS stops
 * whichever update source is in use.
 */
package org.fenmevex.moml.framework.pub.object.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.GpsLastKnownLocationTask;
import org.fenmevex.moml.core.framework.GpsLocationListener;
import org.fenmevex.moml.core.framework.GpsNetworkFallbackTask;
import org.fenmevex.moml.core.framework.MomlLog;
import org.fenmevex.moml.core.framework.ReflectiveMethodPair;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLGpsDevice extends BaseObject {
	public final static String CLASS_NAME = "org.fenmevex.moml.framework.pub.object.device.MOMLGpsDevice";
	
	/**
	 * Built once by getObjectApiInfo and then shared by every instance.
	 */
	public static ObjectApiInfo objApiInfo;
	
	private LocationManager locationManager = null;
	private Location lastLocation = null;
	private String provider = null;
	/**
	 * Set by startLocationUpdates once a provider is found, cleared by removeGPS; while set,
	 * repeated starts do not request updates again.
	 */
	private boolean active = false;
	/**
	 * Set only on the direct LocationManager path, never when the reflective client is used.
	 */
	private boolean updatesRequested;
	/**
	 * One-entry reverse-geocoding cache, keyed by the two coordinates below.
	 */
	private List cachedAddresses;
	private double cachedLatitude;
	private double cachedLongitude;
	
	/**
	 * Non-null only when the reflective client was fully built; start and stop then go through it
	 * instead of LocationManager.
	 */
	private ReflectiveMethodPair locationClient;
	private static boolean momlLocationClientEnabled = true;
	
	/**
	 * The same listener is given to the reflective client's constructor and to
	 * requestLocationUpdates, so both paths report fixes the same way.
	 */
	public LocationListener locationListener = new GpsLocationListener(this);

	public MOMLGpsDevice(MOMLContext momlContext) {
		super(momlContext);
	}

	public static String getDefaultProvider() {
		return null;
	}
	
	// Static accessors for the device state
	public static void setLastLocation(MOMLGpsDevice device, Location location) {
		device.lastLocation = location;
	}
	
	public static void setProvider(MOMLGpsDevice device, String provider) {
		device.provider = provider;
	}
	
	public static boolean isActive(MOMLGpsDevice device) {
		return device.active;
	}
	
	public static void clearUpdatesRequested(MOMLGpsDevice device) {
		device.updatesRequested = false;
	}
	
	public static Location getLastLocation(MOMLGpsDevice device) {
		return device.lastLocation;
	}
	
	public static boolean isUpdatesRequested(MOMLGpsDevice device) {
		return device.updatesRequested;
	}
	
	public static LocationManager getLocationManager(MOMLGpsDevice device) {
		return device.locationManager;
	}
	
	public static String getProvider(MOMLGpsDevice device) {
		return device.provider;
	}

	/**
	 * The third registerMethod argument matches each method's parameter count: 0 for the
	 * no-argument calls, 2 for the lookups taking latitude and longitude. readyGPS and stop are
	 * registered with start and removeGPS as their second argument.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("device.gps", "1.1.8", "1.1.0", "", MOMLGpsDevice.class.getSuperclass());
			objApiInfo.registerMethod("status", null, 0, "1.1.8", "1.1.8", "");
			objApiInfo.registerMethod("enabled", null, 0, "1.1.5.dev", "1.1.5", "");
			objApiInfo.registerMethod("readyGPS", "start", 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("start", null, 0, "1.1.5", "1.1.5", "");
			objApiInfo.registerMethod("updateSpeed", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("longitude", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("latitude", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("removeGPS", null, 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("stop", "removeGPS", 0, "1.1.5", "1.1.5", "");
			objApiInfo.registerMethod("address", null, 2, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("country", null, 2, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("locality", null, 2, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("subLocality", null, 2, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("thoroughfare", null, 2, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("subThoroughfare", null, 2, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("adminArea", null, 2, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("accuracy", null, 0, "1.1.0.dev", "1.1.0", "");
		}
		return objApiInfo;
	}
	
	public static boolean isMomlLocationClientEnabled() {
		return momlLocationClientEnabled;
	}
	
	public static void setMomlLocationClientEnabled(boolean enabled) {
		momlLocationClientEnabled = true;
	}
	
	/**
	 * Runs its body only while locationManager is null, so the reflection below is tried at most
	 * once per successful call. If only the helper class loads, a gps.library error is recorded
	 * and the plain LocationManager path is used.
	 */
	private void initLocationClient() {
		if (locationManager == null) {
			locationManager = (LocationManager)getMomlContext().getMomlView().getContext().getSystemService(Context.LOCATION_SERVICE);
			
			boolean hasUtilClass = false;
			boolean hasClass = false;
			try {
				Class locationClass = Class.forName("org.fenmevex.moml.component.locationclient.LocationUtils");
				hasUtilClass = (locationClass != null);
			}catch(Exception e) {
				// nothing
			}
			if (hasUtilClass) {
				try {
					Class locationClass = Class.forName("com.google.android.gms.location.LocationRequest");
					hasClass = (locationClass != null);
				}catch(Exception e) {
					// nothing
				}
				if (!hasClass) {
					getMomlContext().setError("gps.library", "library load error", "Google Play Service library is not found.");
				}
			}
			
			if (hasUtilClass && hasClass) {
				try {
					Class locationClientClass = Class.forName("org.fenmevex.moml.component.locationclient.MOMLLocationClient");
					// The client class must have a (Context, LocationListener) constructor;
					// otherwise getConstructor throws and the catch below leaves locationClient
					// null.
					Constructor locationClientConstructor = locationClientClass.getConstructor(Context.class, LocationListener.class);
					Object locationClientObject = locationClientConstructor.newInstance(getMomlContext().getMomlView().getContext(), locationListener);
					
					Method startMethod = locationClientClass.getMethod("startPeriodicUpdates");
					Method stopMethod = locationClientClass.getMethod("stopPeriodicUpdates");
					
					if (locationClientClass != null && locationClientObject != null && startMethod != null && stopMethod != null) {
						locationClient = new ReflectiveMethodPair();
						locationClient.target = locationClientObject;
						locationClient.startMethod = startMethod;
						locationClient.stopMethod = stopMethod;
					}
					MomlLog.logDebug("MOML", "MOMLLocationClient gps initialized.");
				} catch (Exception e) {
					e.printStackTrace();
					
				}
			}
		}
		
	}
	
	/**
	 * Always schedules GpsLastKnownLocationTask, even when already active or when no provider was
	 * found.
	 */
	private void startLocationUpdates() {
		int gpsWaitTime = 0;
		if (!active) {
			// An empty Criteria with enabledOnly true returns the best provider that is enabled,
			// or null when none is.
			provider = locationManager.getBestProvider(new Criteria(), true);
			if (provider != null) {
				active = true;
				if (locationClient != null) {
					locationClient.invokeStart();
				}
				else {
					if (!provider.equals(LocationManager.GPS_PROVIDER)) {
						MomlLog.logInfo("MOML", "gps GPS_PROVIDER is not available. using " + provider);
					}
					
					if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						MomlLog.logInfo("MOML", "gps GPS_PROVIDER is disabled");
					}
					if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
						MomlLog.logInfo("MOML", "gps NETWORK_PROVIDER is disabled");
					}
					if (!locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
						MomlLog.logInfo("MOML", "gps PASSIVE_PROVIDER is disabled");
					}
					// Asks for updates at most every 3000 ms and only after a move of at least 10
					// m.
					locationManager.requestLocationUpdates(provider, 3000, 10, locationListener);
					updatesRequested = true;
					
					boolean isNetworkProvider = provider.equals(LocationManager.NETWORK_PROVIDER);
					// The fallback task runs at 3 s only for an enabled non-network provider, and
					// the wait time is raised so the last-known task runs after it.
					if (!isNetworkProvider && locationManager.isProviderEnabled(provider)) {
						getMomlContext().mainUIHandler.postDelayed(new GpsNetworkFallbackTask(this), 3000);
						gpsWaitTime = 3000;
					}
				}
			}
			else {
				// With no usable provider, a disabled GPS setting is reported as a user-permission
				// error, while a SecurityException becomes a manifest or runtime permission error.
				try {
					boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
					if (!enabled) {
						getMomlContext().setError("gps.userPermission", "user permission error", "check gps setting.");
					}
				}catch(SecurityException e) {
					if (getMomlContext().getMomlView().getContext().checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
						getMomlContext().setError("gps.permission", "permission error", "\"android.permission.ACCESS_FINE_LOCATION\"");
					}
					else {
						getMomlContext().setError("gps.permission", "permission error", "check permissions in AndroidManifest.xml");
					}
				}
			}
		}
		// Example: a GPS provider that is enabled gives 3000 + 3000 = 6000 ms; a network provider
		// or the reflective client gives 3000 ms.
		gpsWaitTime += 3000;
		getMomlContext().mainUIHandler.postDelayed(new GpsLastKnownLocationTask(this), gpsWaitTime);
	}
	
	/**
	 * Only fills a missing fix, so a newer fix stored by the listener is not overwritten. It needs
	 * provider, which stays null until start finds one or setProvider is called.
	 */
	private void updateLastKnownLocation() {
		if ((lastLocation == null) && (locationManager != null) && (provider != null)) {
			lastLocation = locationManager.getLastKnownLocation(provider);
		}
	}
	
	/**
	 * Unlike latitude and longitude, this does not fall back to the last known fix. It returns 0
	 * when there is no fix or when neither GPS nor network is enabled.
	 */
	public float accuracy() {
		float result = 0;
		if (lastLocation != null && enabled()) {
			result = lastLocation.getAccuracy();
		}
		return result;
	}
	
	public String address(double latitude, double longitude) {
		return address(latitude, longitude, 0);
	}
	
	// addressType: 0 full address, 1 country, 2 admin area, 3 sub admin area,
	// 4 locality, 5 sub locality, 6 thoroughfare, 7 sub thoroughfare
	public String address(double latitude, double longitude, int addressType) {
		String result = null;
		try {
			List addresses;
			// Reuses the previous result when both coordinates are within 0.00001 degrees; e.g.
			// 37.500005 after 37.5 differs by 0.000005 and skips the Geocoder.
			if ((Math.abs(latitude - cachedLatitude) < 0.00001) && (Math.abs(longitude - cachedLongitude) < 0.00001)) {
				addresses = cachedAddresses;
			}
			else {
		  		Geocoder gc = new Geocoder(getMomlContext().getMomlView().getContext(), Locale.getDefault());
		  		// Asks for up to five matches but only the first is used. If this call throws, the
		  		// cache keeps its previous coordinates and list.
		  		addresses = gc.getFromLocation(latitude, longitude, 5);
		  		cachedLatitude = latitude;
		  		cachedLongitude = longitude;
		  		cachedAddresses = addresses;
			}
	  		if (addresses != null && !addresses.isEmpty()) {
	  			Address address = (Address)addresses.get(0);
	  			
	  			int addr = addressType;
	  			// Type 0 joins address lines from index 0 until getAddressLine returns null, each
	  			// line followed by a space, so the text ends with a space.
	  			if (addr == 0) {
					int index = 0;
					StringBuffer addressBuffer = new StringBuffer();
					while (true) {
						String line = address.getAddressLine(index);
						if (line == null) { break; }
						addressBuffer.append(line + " ");
						index++;
					}
					result = addressBuffer.toString();
	  			}
	  			else if (addr == 1) {
	  				result = address.getCountryName();
	  			}
	  			else if (addr == 2) {
	  				result = address.getAdminArea();
	  			}
	  			else if (addr == 3) {
	  				result = address.getSubAdminArea();
	  			}
	  			else if (addr == 4) {
	  				result = address.getLocality();
	  			}
	  			else if (addr == 5) {
	  				result = address.getSubLocality();
	  			}
	  			else if (addr == 6) {
	  				result = address.getThoroughfare();
	  			}
	  			else if (addr == 7) {
	  				result = address.getSubThoroughfare();
	  			}
	  			else {
	  				// Any type code outside 0 to 7 gets the same not-found text as an empty
	  				// result.
	  				result = "No address found";
	  			}
	  		}
	  		else {
	  			result = "No address found";
	  		}
		}
		catch(Exception e) {
			result = "No address found";
		}
		// A match lacking the requested field (e.g. no sub-locality) yields "", not the not-found
		// text.
		if (result == null) {
			result = "";
		}
		return result;
	}
	
	public String adminArea(double latitude, double longitude) {
		return address(latitude, longitude, 2);
	}
	
	public String country(double latitude, double longitude) {
		return address(latitude, longitude, 1);
	}

	/**
	 * Lazily sets up the location manager; true when the GPS or network provider is enabled, and
	 * false on a SecurityException.
	 */
	public boolean enabled() {
		if (locationManager == null) {
			initLocationClient();
		}
		boolean result = false;
		try {
			result = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
				locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}catch(SecurityException e) {
			result = false;
		}
		return result;
	}

	@Override
	public String getDefaultName() {
		return "device.gps";
	}
	
	/**
	 * The value is narrowed to float, so precision drops to about seven significant digits. It
	 * returns 0 when there is no fix or location is disabled.
	 */
	public float latitude() {
		updateLastKnownLocation();
		float lat = 0;
		if (lastLocation != null && enabled()) {
			lat = (float) lastLocation.getLatitude();
		}
		return lat;
	}
	
	public String locality(double latitude, double longitude) {
		return address(latitude, longitude, 4);
	}
	
	public float longitude() {
		updateLastKnownLocation();
		float lon = 0;
		if (lastLocation != null && enabled()) {
			lon = (float)lastLocation.getLongitude();
		}
		return lon;
	}
	
	@Override
	public void onDestroyObject() {
		removeGPS();
	}
	
	/**
	 * Does nothing before the location manager exists. The flags are cleared before stopping, and
	 * exceptions are swallowed so onDestroyObject always finishes.
	 */
	public void removeGPS() {
		if (locationManager != null) {
			try{
				active = false;
				updatesRequested = false;
				
				if (locationClient != null) {
					locationClient.invokeStop();
				}
				else {
					locationManager.removeUpdates(locationListener);
				}
			}catch(Exception e) {
				// nothing
			}
		}
	}
	
	public void start() {
		// When requestPermission returns false, nothing is initialized and no updates start.
		if (!getMomlContext().requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, "device.gps.permission")) {
			return;
		}
		
		if (locationManager == null) {
			initLocationClient();
		}
		
		startLocationUpdates();
	}
	
	/**
	 * Permission states restricted, denied and unasked are mapped first; any other state leads to
	 * querying both providers, giving enabled, gpsOnly, networkOnly or disabled.
	 */
	public String status() {
		String result = "";
		String permissionStatus = getMomlContext().getPermissionStatus(Manifest.permission.ACCESS_FINE_LOCATION);
		if (permissionStatus.equals("restricted")) {
			result = "restricted";
		}
		else if (permissionStatus.equals("denied")) {
			result = "userDenied";
		}
		else if (permissionStatus.equals("unasked")) {
			result = "notDetermined";
		}
		else {
			if (locationManager == null) {
				initLocationClient();
			}
			
			boolean isGPSProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (isGPSProviderEnabled && isNetworkProviderEnabled) {
				result = "enabled";
			}
			else if (isGPSProviderEnabled) {
				result = "gpsOnly";
			}
			else if (isNetworkProviderEnabled) {
				result = "networkOnly";
			}
			else {
				result = "disabled";
			}
		}
		return result;
	}

	public String subAdminArea(double latitude, double longitude) {
		return address(latitude, longitude, 3);
	}

	public String subLocality(double latitude, double longitude) {
		return address(latitude, longitude, 5);
	}
	
	public String subThoroughfare(double latitude, double longitude) {
		return address(latitude, longitude, 7);
	}

	public String thoroughfare(double latitude, double longitude) {
		return address(latitude, longitude, 6);
	}

	/**
	 * Returns the speed of the last fix stored by the listener or fetched by latitude/longitude,
	 * or 0 when there is none or location is disabled.
	 */
	public float updateSpeed() {
		float result = 0;
		if (lastLocation != null && enabled()) {
			if (lastLocation != null) {
				result = lastLocation.getSpeed();
			}
		}
		return result;
	}
}
