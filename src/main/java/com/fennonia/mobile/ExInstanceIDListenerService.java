/*
 * Starts RegIntentService each time Firebase reports that the instance ID token has been
 * refreshed.
 */
package com.fennonia.mobile;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class ExInstanceIDListenerService
  extends FirebaseInstanceIdService
{
  private static final String TAG = "ExInstanceIDListenerService";
  
  public void onTokenRefresh()
  {
    startService(new Intent(this, RegIntentService.class));
  }
}
