// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (Firebase Instance ID), which no
// registry serves. The host tells of a new token by starting the service with the
// "com.google.firebase.INSTANCE_ID_EVENT" intent its manifest entry declares, which calls
// onTokenRefresh.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

	private static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

	public void onTokenRefresh() {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
			onTokenRefresh();
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
