/*
 * Receives Firebase data messages and turns them into local notifications or in-app broadcasts.
 * onMessageReceived parses the data into JSON for handleDataMessage, which reads the fields,
 * checks the "setpush" preference and which app screen is on top. It then posts a notification
 * after a one-second delay on the main activity's UI thread, broadcasts a chat message to an open
 * chat screen, or posts a notification directly. chatNotification and sendNotification each build
 * on their own channel, play sound and vibration by hand from the "setsound" preference, post
 * under one shared id and wake the screen. The emperor field carries each message's priority flag
 * from handleDataMessage to both builders.
 */
package com.fennonia.mobile;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.app.Notification;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fennonia.mobile.addon.ChatActivity;
import com.fennonia.mobile.addon.JBfunction;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class ExGcmListenerService
  extends FirebaseMessagingService
{
  private static final String TAG = "ExGcmListenerService";
  private MainActivity mainact;
  /**
   * Replaced by each notification method before it is configured, built and posted.
   */
  Notification.Builder notification;
  /**
   * Set from every message's "emperor" field in handleDataMessage before either builder runs; only
   * the exact string "true" raises the notification to maximum priority.
   */
  private String emperor = "false";
  
  /**
   * Builds and shows the chat notification. contentUrl must contain a '?', otherwise indexing
   * [1] throws, and the caller logs and drops the message.
   */
  private void chatNotification(String title, String message, String tickerText, String contentUrl)
  {
    // A "setsound" value of "0" turns off the played sound and the vibration below, and on older
    // systems selects the other sound resource.
    String soundSetting = PrefUtil.getPreferences(getApplicationContext(), "setsound");
    Intent chatIntent = new Intent(this, ChatActivity.class);
    Bundle info = new Bundle();
    // Query parameters of the content URL are handed to the chat screen
    String[] queryPairs = contentUrl.split("\\?")[1].split("&");
    for (int i = 0; i < queryPairs.length; i++)
    {
      // For "room=12" the key is "room" and the value "12"; a pair with no '=' gets an empty
      // value, and in "a=b=c" only "b" is kept.
      String[] keyValue = queryPairs[i].split("=");
      String value = "";
      if ((keyValue.length > 1) && (keyValue[1] != null)) {
        value = keyValue[1];
      }
      // The value is URL-decoded before it is stored under its key in the INFO bundle.
      info.putString(keyValue[0], JBfunction.getURLDecode(value));
    }
    chatIntent.putExtra("INFO", info);
    // Reuses an existing chat screen instead of stacking a new one.
    chatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    // Request code 1 is shared with sendNotification, so the newest intent replaces the earlier
    // one.
    PendingIntent contentIntent = PendingIntent.getActivity(this, 1, chatIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    // The channel id "alarm_chat" matches the channel created below on Android O and later.
    this.notification = new Notification.Builder(this, "alarm_chat");
    this.notification.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher)).setSmallIcon(R.drawable.ic_push).setContentTitle(title).setTicker(tickerText).setContentText(message).setAutoCancel(true).setWhen(System.currentTimeMillis()).setContentIntent(contentIntent);
    if ((this.emperor != null) && (this.emperor.equals("true"))) {
      // Used only when the message's "emperor" field is "true".
      this.notification.setPriority(Notification.PRIORITY_MAX);
    }
    AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
    NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
      // The channel has no sound or vibration, so sound and vibration are produced manually
      // below, governed by the "setsound" preference.
      NotificationChannel channel = new NotificationChannel("alarm_chat", "채팅 알림", NotificationManager.IMPORTANCE_HIGH);
      channel.setDescription("채팅과 관련된 알림을 받습니다.");
      channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
      channel.setSound(null, null);
      channel.enableVibration(false);
      channel.setVibrationPattern(null);
      channel.enableLights(true);
      channel.setLightColor(Color.parseColor("#00A2E8"));
      notificationManager.createNotificationChannel(channel);
      // Sound plays only in normal ringer mode, by starting ExGcmSound; the vibration below needs
      // a ringer that is not silent and a showing keyguard.
      if ((audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) && (!soundSetting.equals("0"))) {
        startService(new Intent(getApplicationContext(), ExGcmSound.class));
      }
      if ((audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) && (((KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode()) && (!soundSetting.equals("0")))
      {
        Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        // Waveform: wait 0 ms, vibrate 100 ms, pause 50 ms, vibrate 700 ms; repeat index -1 plays
        // it once.
        long[] pattern = new long[4];
        pattern[0] = 0L;
        pattern[1] = 100L;
        pattern[2] = 50L;
        pattern[3] = 700L;
        vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
      }
    }
    else
    {
      // Before O the sound is set on the notification itself, picking one of two resource URIs by
      // whether "setsound" is "0"; when locked the device vibrates for 1000 ms.
      this.notification.setSound(soundSetting.equals("0") ? Uri.parse("android.resource://com.fennonia.mobile/2131689472") : Uri.parse("android.resource://com.fennonia.mobile/2131689473"));
      KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
      if ((!soundSetting.equals("0")) && (keyguardManager.inKeyguardRestrictedInputMode())) {
        ((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000L);
      }
    }
    // The fixed id 4237 is also used by sendNotification, so each new notification replaces the
    // one shown.
    notificationManager.notify(4237, this.notification.build());
    // Calls WakeUpLockScreen.acquire with 10000 ms once the notification has been posted.
    WakeUpLockScreen.acquire(getApplicationContext(), 10000L);
  }
  
  /**
   * Same flow as chatNotification, but on the "alarm_event" channel without lights, and a tap
   * opens a new1app deep link carrying contentUrl instead of the chat screen.
   */
  private void sendNotification(String title, String message, String tickerText, String contentUrl)
  {
    String soundSetting = PrefUtil.getPreferences(getApplicationContext(), "setsound");
    Intent viewIntent = new Intent();
    viewIntent.setAction(Intent.ACTION_VIEW);
    viewIntent.setData(Uri.parse("new1app://new1?url=" + contentUrl));
    viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    viewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    viewIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    // FLAG_UPDATE_CURRENT reuses a matching pending intent and updates its extras, where
    // chatNotification cancels it instead.
    PendingIntent contentIntent = PendingIntent.getActivity(this, 1, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    this.notification = new Notification.Builder(this, "alarm_event");
    this.notification.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher)).setSmallIcon(R.drawable.ic_push).setContentTitle(title).setTicker(tickerText).setContentText(message).setAutoCancel(true).setWhen(System.currentTimeMillis()).setContentIntent(contentIntent);
    if ((this.emperor != null) && (this.emperor.equals("true"))) {
      this.notification.setPriority(Notification.PRIORITY_MAX);
    }
    AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
    NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
      NotificationChannel channel = new NotificationChannel("alarm_event", "이벤트 알림", NotificationManager.IMPORTANCE_HIGH);
      channel.setDescription("이벤트 알림을 받습니다.");
      channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
      channel.setSound(null, null);
      channel.enableVibration(false);
      channel.setVibrationPattern(null);
      channel.enableLights(false);
      notificationManager.createNotificationChannel(channel);
      if ((audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) && (!soundSetting.equals("0"))) {
        startService(new Intent(getApplicationContext(), ExGcmSound.class));
      }
      if ((audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) && (((KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode()) && (!soundSetting.equals("0")))
      {
        Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = new long[4];
        pattern[0] = 0L;
        pattern[1] = 100L;
        pattern[2] = 50L;
        pattern[3] = 700L;
        vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
      }
    }
    else
    {
      this.notification.setSound(soundSetting.equals("0") ? Uri.parse("android.resource://com.fennonia.mobile/2131689472") : Uri.parse("android.resource://com.fennonia.mobile/2131689473"));
      KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
      if ((!soundSetting.equals("0")) && (keyguardManager.inKeyguardRestrictedInputMode())) {
        ((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000L);
      }
    }
    notificationManager.notify(4237, this.notification.build());
    WakeUpLockScreen.acquire(getApplicationContext(), 10000L);
  }
  
  /**
   * Every field read below must be present in "data": getString throws JSONException for a missing
   * key, and the message is then only logged, with no notification.
   */
  public void handleDataMessage(JSONObject payload)
  {
    try
    {
      JSONObject data = payload.getJSONObject("data");
      final String title = data.getString("title");
      final String message = data.getString("message");
      final String tickerText = data.getString("tickerText");
      // emperor is stored on the service before the remaining fields are read, so it changes even
      // when a later field is missing.
      this.emperor = data.getString("emperor");
      String userSno = data.getString("user_sno2");
      // Notifications are posted only when "setpush" is "1"; chat broadcasts to an open chat
      // screen do not depend on it.
      final String setPush = PrefUtil.getPreferences(getApplicationContext(), "setpush");
      final String contentUrl = data.getString("contentUrl");
      // Whether one of the app's own activities is currently on top
      List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(10);
      boolean appOnTop = (!runningTasks.isEmpty()) && runningTasks.get(0).topActivity.getClassName().contains("com.fennonia.mobile");
      // With the main activity alive and on top, a new thread waits one second and then posts the
      // notification on the main activity's UI thread.
      if ((appOnTop) && (MainActivity.jbMainAlive))
      {
        new Thread()
        {
          public void run()
          {
            try
            {
              // wait needs the monitor of the object it is called on, here the anonymous Thread,
              // so the synchronized block is required; nothing here notifies it, so it times out
              // after 1000 ms.
              synchronized (this)
              {
                wait(1000L);
                MainActivity.mainactivity.runOnUiThread(new Runnable()
                {
                  public void run()
                  {
                    KeyguardManager keyguardManager = (KeyguardManager)ExGcmListenerService.this.getSystemService(Context.KEYGUARD_SERVICE);
                    // Refreshes the shared MainActivity.uiobj with the "root" UI object before any
                    // notification is posted.
                    MainActivity.uiobj = MainActivity.mainactivity.getMomlView().findUIObject("root");
                    if (setPush.equals("1"))
                    {
                      // When a page URL is known, chat messages still notify, but other messages
                      // are dropped while the page is one of the two talk pages.
                      if (MainActivity.nowUrl != null)
                      {
                        if (contentUrl.contains("sibakchat=yes")) {
                          ExGcmListenerService.this.chatNotification(title, message, tickerText, contentUrl);
                        } else if ((!MainActivity.nowUrl.contains("mtime_talk_test.php")) && (!MainActivity.nowUrl.contains("mtime_talk_iframe.php"))) {
                          ExGcmListenerService.this.sendNotification(title, message, tickerText, contentUrl);
                        }
                      }
                      else if (contentUrl.contains("sibakchat=yes")) {
                        ExGcmListenerService.this.chatNotification(title, message, tickerText, contentUrl);
                      } else {
                        ExGcmListenerService.this.sendNotification(title, message, tickerText, contentUrl);
                      }
                    }
                  }
                });
              }
            }
            catch (InterruptedException e)
            {
              e.printStackTrace();
            }
          }
        }.start();
      }
      else if ((appOnTop) && (ChatActivity.active))
      {
        if (contentUrl.contains("sibakchat=yes"))
        {
          if (userSno != null)
          {
            Intent intent = new Intent("Msg");
            intent.putExtra("gcm_fuser_sno", userSno);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
          }
        }
        else if (setPush.equals("1")) {
          sendNotification(title, message, tickerText, contentUrl);
        }
      }
      else if (setPush.equals("1"))
      {
        if (contentUrl.contains("sibakchat=yes")) {
          chatNotification(title, message, tickerText, contentUrl);
        } else {
          sendNotification(title, message, tickerText, contentUrl);
        }
      }
    }
    catch (JSONException e)
    {
      Log.e("ExGcmListenerService", "Json Exception2: " + e.getMessage());
    }
    catch (Exception e)
    {
      Log.e("ExGcmListenerService", "Exception2: " + e.getMessage());
    }
  }
  
  /**
   * Messages with no data are ignored; the data map's string form is parsed as a JSONObject, and
   * any failure is logged and the message dropped.
   */
  public void onMessageReceived(RemoteMessage remoteMessage)
  {
    if (remoteMessage == null) {
      return;
    }
    remoteMessage.getNotification();
    if (remoteMessage.getData().size() > 0) {
      try
      {
        handleDataMessage(new JSONObject(remoteMessage.getData().toString()));
      }
      catch (Exception e)
      {
        Log.e("ExGcmListenerService", "Exception1: " + e.getMessage());
      }
    }
  }
}
