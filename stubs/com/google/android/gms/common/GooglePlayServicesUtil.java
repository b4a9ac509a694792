// Stand-in for com.google.android.gms.common.GooglePlayServicesUtil (Google Play services), which
// no registry serves. The stand-ins of the Firebase services need no Play services, so they are
// always available: no error code arises, none is recoverable, and there is no error dialog.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return null;
	}
}
