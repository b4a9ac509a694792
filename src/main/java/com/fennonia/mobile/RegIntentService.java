/*
 * Fetches the Firebase device token on the service's worker thread, passes it to
 * MainActivity.uiobj, and sets notice topic subscriptions from the stored "mbSex" preference. It
 * brackets the work with local broadcasts, REGISTRATION_GENERATING before and
 * REGISTRATION_COMPLETE with the token after, so in-app receivers can track progress.
 */
package com.fennonia.mobile;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

public class RegIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String GCM_TOPIC_FOR_NOTICE = "notice-for-all";
    private static final String GCM_TOPIC_FOR_MALE = "notice-for-male";
    private static final String GCM_TOPIC_FOR_FEMALE = "notice-for-female";

    public RegIntentService() {
        super(TAG);
    }

    @SuppressLint("LongLogTag")
    @Override
    protected void onHandleIntent(Intent intent) {

        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(QuickstartPref.REGISTRATION_GENERATING));

        String token;
        // Locks on the TAG string constant, so the token step and the topic changes never
        // interleave with other code holding the same lock.
        synchronized (TAG) {

            token = FirebaseInstanceId.getInstance().getToken();
            // MainActivity.uiobj must already be set when this runs.
            MainActivity.uiobj.runCommand("saveVariable.deviceToken ='" + token + "'","");

            // An unset key reads as an empty string and so lands in the last branch.
            String mbSex = PrefUtil.getPreferences(getApplicationContext(), "mbSex");
            FirebaseMessaging.getInstance().subscribeToTopic("/topics/" + GCM_TOPIC_FOR_NOTICE);
            if(mbSex.equals("1")) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("/topics/"+GCM_TOPIC_FOR_FEMALE);
                FirebaseMessaging.getInstance().subscribeToTopic("/topics/"+GCM_TOPIC_FOR_MALE);
            }else if(mbSex.equals("2")) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("/topics/"+GCM_TOPIC_FOR_MALE);
                FirebaseMessaging.getInstance().subscribeToTopic("/topics/"+GCM_TOPIC_FOR_FEMALE);
            }else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("/topics/"+GCM_TOPIC_FOR_NOTICE);
                FirebaseMessaging.getInstance().unsubscribeFromTopic("/topics/"+GCM_TOPIC_FOR_FEMALE);
                FirebaseMessaging.getInstance().unsubscribeFromTopic("/topics/"+GCM_TOPIC_FOR_MALE);
            }
        }
        Intent registrationComplete = new Intent(QuickstartPref.REGISTRATION_COMPLETE);
        registrationComplete.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
