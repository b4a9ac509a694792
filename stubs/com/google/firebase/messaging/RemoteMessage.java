// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging), which no
// registry serves: a message's data map, built from the string values of the Bundle the host
// delivers. A data message has no notification part, so getNotification() answers null.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

	public static class Notification {
	}

	private final Map<String, String> data = new HashMap<String, String>();

	public RemoteMessage(Bundle bundle) {
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				Object value = bundle.get(key);
				// Every string extra is kept here; the real message drops reserved "google." keys.
				if (value instanceof String) {
					data.put(key, (String) value);
				}
			}
		}
	}

	public Map<String, String> getData() {
		return data;
	}

	public Notification getNotification() {
		return null;
	}
}
