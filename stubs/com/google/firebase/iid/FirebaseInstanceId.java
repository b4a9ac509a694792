// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID), which no
// registry serves. The token is one per installation: a random UUID made on first use and kept in
// the app's shared preferences "firebase_instance_id", key "token".
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

	private static final String PREFS = "firebase_instance_id";
	private static final String KEY_TOKEN = "token";

	private static FirebaseInstanceId instance;

	public static synchronized FirebaseInstanceId getInstance() {
		if (instance == null) {
			instance = new FirebaseInstanceId();
		}
		return instance;
	}

	/**
	 * Never null here; the real getToken gives null until a token is fetched.
	 */
	public synchronized String getToken() {
		// Like the real library's default app, this uses the running application's context
		SharedPreferences prefs = ActivityThread.currentApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String token = prefs.getString(KEY_TOKEN, null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_TOKEN, token).commit();
		}
		return token;
	}
}
