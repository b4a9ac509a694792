// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging),
// which no registry serves. The host delivers a message by starting the service with the
// "com.google.firebase.MESSAGING_EVENT" intent its manifest entry declares; the intent's string
// extras are the message's data map, handed to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

	private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

	public void onMessageReceived(RemoteMessage message) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
			onMessageReceived(new RemoteMessage(intent.getExtras()));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
