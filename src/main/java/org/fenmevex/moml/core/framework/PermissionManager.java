/*
 * Checks and requests Android runtime permissions for the view of one MOML context.
 * requestPermissions asks through the hosting Activity under a new request code, recording which
 * request id that code belongs to and which permissions were asked. handleRequestPermissionsResult
 * is given that code back and reports a refusal under the request id. checkPermission uses the
 * asked set to tell "denied" from "unasked". The code map and the asked set are updated under this
 * object's lock.
 */
package org.fenmevex.moml.core.framework;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Runtime permissions of one context. A request id names the request; a refused request is
 * reported under that id.
 */
public final class PermissionManager {
	private final MOMLContext context;
	/**
	 * Maps each request code to the caller's request id. An entry lives from the request until its
	 * result is handled, so an unknown or repeated code is ignored.
	 */
	private final HashMap<Integer, String> requestIds = new HashMap<Integer, String>();
	/**
	 * Holds every permission passed to an Activity request and is never cleared, so a permission
	 * once asked and not granted reads as "denied" rather than "unasked".
	 */
	private final HashSet<String> asked = new HashSet<String>();
	/**
	 * Request codes start at 1000 and rise by one per request.
	 */
	private int nextRequestCode = 1000;

	public PermissionManager(MOMLContext context) {
		this.context = context;
	}

	private Context getAndroidContext() {
		return context.getMomlView().getContext();
	}

	/** Returns "granted", "denied", "unasked" or "restricted" (not declared in the manifest). */
	public String checkPermission(String permission) {
		Context c = getAndroidContext();
		if (c.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			return "granted";
		}
		try {
			PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_PERMISSIONS);
			// A permission the app does not list in its manifest cannot be granted at runtime, so
			// it reads as restricted even if it was never asked.
			if (info.requestedPermissions == null || !Arrays.asList(info.requestedPermissions).contains(permission)) {
				return "restricted";
			}
		} catch (PackageManager.NameNotFoundException e) {
			return "restricted";
		}
		return asked.contains(permission) ? "denied" : "unasked";
	}

	/** Returns true when already granted; otherwise asks the user and returns false. */
	public boolean requestPermission(String permission, String requestId) {
		return requestPermissions(new String[]{permission}, requestId);
	}

	public boolean requestPermissions(String[] permissions, String requestId) {
		Context c = getAndroidContext();
		boolean granted = true;
		for (String permission : permissions) {
			// Every permission is checked, so a single missing one sends the whole request to the
			// user.
			if (c.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				granted = false;
			}
		}
		// Without an Activity no request dialog can be shown, so false is returned with nothing
		// recorded, and no refusal is ever reported for this request id.
		if (granted || !(c instanceof Activity)) {
			return granted;
		}
		int requestCode;
		synchronized (this) {
			requestCode = nextRequestCode++;
			requestIds.put(requestCode, requestId);
			asked.addAll(Arrays.asList(permissions));
		}
		((Activity) c).requestPermissions(permissions, requestCode);
		return false;
	}

	public void handleRequestPermissionsResult(int requestCode, int[] grantResults) {
		String requestId;
		synchronized (this) {
			// remove makes each code report at most once.
			requestId = requestIds.remove(requestCode);
		}
		if (requestId == null) {
			return;
		}
		// The first refusal reports once and stops; an empty result array reports nothing.
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				context.getErrorManager().reportError(new MOMLErrorInfo(requestId, "permission denied"));
				return;
			}
		}
	}
}
