// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging), which
// no registry serves. The installation's topic subscriptions are kept in the app's shared
// preferences "firebase_messaging", key "topics" (a string set), where the platform can read
// them. As with the real library, a "/topics/" prefix is dropped from the topic name.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {

	private static final String PREFS = "firebase_messaging";
	private static final String KEY_TOPICS = "topics";
	private static final String TOPIC_PREFIX = "/topics/";

	private static FirebaseMessaging instance;

	public static synchronized FirebaseMessaging getInstance() {
		if (instance == null) {
			instance = new FirebaseMessaging();
		}
		return instance;
	}

	private synchronized void changeTopic(String topic, boolean subscribe) {
		// No name check here; the real library throws on names outside [a-zA-Z0-9-_.~%]{1,900}.
		if (topic.startsWith(TOPIC_PREFIX)) {
			topic = topic.substring(TOPIC_PREFIX.length());
		}
		// Like the real library's default app, this uses the running application's context
		SharedPreferences prefs = ActivityThread.currentApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		Set<String> topics = new HashSet<String>(prefs.getStringSet(KEY_TOPICS, new HashSet<String>()));
		if (subscribe) {
			topics.add(topic);
		} else {
			topics.remove(topic);
		}
		prefs.edit().putStringSet(KEY_TOPICS, topics).commit();
	}

	public void subscribeToTopic(String topic) {
		changeTopic(topic, true);
	}

	public void unsubscribeFromTopic(String topic) {
		changeTopic(topic, false);
	}
}
