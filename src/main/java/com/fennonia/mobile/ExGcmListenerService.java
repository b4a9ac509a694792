package com.fennonia.mobile;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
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
  Notification.Builder notification;
  private String emperor = "false";
  
  /**
   * Builds and shows the chat notification. paramString4 must contain a '?', otherwise indexing
   * [1] throws, and the caller logs and drops the message.
   */
  private void chatNotification(String paramString1, String paramString2, String paramString3, String paramString4)
  {
    String str1 = PrefUtil.getPreferences(getApplicationContext(), "setsound");
    Intent localIntent = new Intent(this, ChatActivity.class);
    Bundle localBundle = new Bundle();
    // Query parameters of the content URL are handed to the chat screen
    String[] arrayOfString1 = paramString4.split("\\?")[1].split("&");
    for (int i = 0; i < arrayOfString1.length; i++)
    {
      // A pair without '=' is stored with an empty value, for example "a&b=1" gives a="" and
      // b="1".
      String[] arrayOfString2 = arrayOfString1[i].split("=");
      String str2 = "";
      if ((arrayOfString2.length > 1) && (arrayOfString2[1] != null)) {
        str2 = arrayOfString2[1];
      }
      localBundle.putString(arrayOfString2[0], JBfunction.getURLDecode(str2));
    }
    localIntent.putExtra("INFO", localBundle);
    // FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP, so an existing chat screen is reused
    // instead of being stacked.
    localIntent.addFlags(603979776);
    // FLAG_CANCEL_CURRENT. Request code 1 is shared with sendNotification, so the newest intent
    // replaces the earlier one.
    PendingIntent localPendingIntent = PendingIntent.getActivity(this, 1, localIntent, 268435456);
    this.notification = new Notification.Builder(this, "alarm_chat");
    this.notification.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher)).setSmallIcon(R.drawable.ic_push).setContentTitle(paramString1).setTicker(paramString3).setContentText(paramString2).setAutoCancel(true).setWhen(System.currentTimeMillis()).setContentIntent(localPendingIntent);
    if ((this.emperor != null) && (this.emperor.equals("true"))) {
      // PRIORITY_MAX, used only when the message's "emperor" field is "true".
      this.notification.setPriority(2);
    }
    AudioManager localAudioManager = (AudioManager)getSystemService("audio");
    NotificationManager localNotificationManager = (NotificationManager)getSystemService("notification");
    if (Build.VERSION.SDK_INT >= 26)
    {
      // IMPORTANCE_HIGH. The channel has no sound or vibration, so sound and vibration are
      // produced manually below, governed by the "setsound" preference.
      NotificationChannel localNotificationChannel = new NotificationChannel("alarm_chat", "채팅 알림", 4);
      localNotificationChannel.setDescription("채팅과 관련된 알림을 받습니다.");
      localNotificationChannel.setLockscreenVisibility(1);
      localNotificationChannel.setSound(null, null);
      localNotificationChannel.enableVibration(false);
      localNotificationChannel.setVibrationPattern(null);
      localNotificationChannel.enableLights(true);
      localNotificationChannel.setLightColor(Color.parseColor("#00A2E8"));
      localNotificationManager.createNotificationChannel(localNotificationChannel);
      // Plays the custom sound only in normal ringer mode and when the "setsound" preference is
      // not "0".
      if ((localAudioManager.getRingerMode() == 2) && (!str1.equals("0"))) {
        startService(new Intent(getApplicationContext(), ExGcmSound.class));
      }
      // Vibrates only when the device is not silent and is locked. The waveform starts at once,
      // buzzes 100 ms, pauses 50 ms, buzzes 700 ms, and does not repeat (-1).
      if ((localAudioManager.getRingerMode() != 0) && (((KeyguardManager)getSystemService("keyguard")).inKeyguardRestrictedInputMode()) && (!str1.equals("0")))
      {
        Vibrator localVibrator = (Vibrator)getSystemService("vibrator");
        long[] arrayOfLong = new long[4];
        arrayOfLong[0] = 0L;
        arrayOfLong[1] = 100L;
        arrayOfLong[2] = 50L;
        arrayOfLong[3] = 700L;
        localVibrator.vibrate(VibrationEffect.createWaveform(arrayOfLong, -1));
      }
    }
    else
    {
      // Before API 26 the sound is set on the notification itself, with the choice depending on
      // "setsound".
      Uri localUri = str1.equals("0") ? Uri.parse("android.resource://com.fennonia.mobile/2131689472") : Uri.parse("android.resource://com.fennonia.mobile/2131689473");
      this.notification.setSound(localUri);
      KeyguardManager localKeyguardManager = (KeyguardManager)getSystemService("keyguard");
      if ((!str1.equals("0")) && (localKeyguardManager.inKeyguardRestrictedInputMode())) {
        ((Vibrator)getSystemService("vibrator")).vibrate(1000L);
      }
    }
    // The fixed id 4237 is shared by both notification kinds, so each new push replaces the one
    // shown before.
    localNotificationManager.notify(4237, this.notification.build());
    // Wakes the screen for 10 seconds so the notification is seen.
    WakeUpLockScreen.acquire(getApplicationContext(), 10000L);
  }
  
  private void sendNotification(String paramString1, String paramString2, String paramString3, String paramString4)
  {
    String str1 = PrefUtil.getPreferences(getApplicationContext(), "setsound");
    Intent localIntent = new Intent();
    localIntent.setAction("android.intent.action.VIEW");
    localIntent.setData(Uri.parse("new1app://new1?url=" + paramString4));
    // NEW_TASK | CLEAR_TOP | SINGLE_TOP together
    localIntent.setFlags(268435456);
    localIntent.addFlags(67108864);
    localIntent.addFlags(536870912);
    PendingIntent localPendingIntent = PendingIntent.getActivity(this, 1, localIntent, 134217728);
    this.notification = new Notification.Builder(this, "alarm_event");
    this.notification.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher)).setSmallIcon(R.drawable.ic_push).setContentTitle(paramString1).setTicker(paramString3).setContentText(paramString2).setAutoCancel(true).setWhen(System.currentTimeMillis()).setContentIntent(localPendingIntent);
    if ((this.emperor != null) && (this.emperor.equals("true"))) {
      this.notification.setPriority(2);
    }
    AudioManager localAudioManager = (AudioManager)getSystemService("audio");
    NotificationManager localNotificationManager = (NotificationManager)getSystemService("notification");
    if (Build.VERSION.SDK_INT >= 26)
    {
      // The channel is silent, just as in chatNotification, but without lights.
      NotificationChannel localNotificationChannel = new NotificationChannel("alarm_event", "이벤트 알림", 4);
      localNotificationChannel.setDescription("이벤트 알림을 받습니다.");
      localNotificationChannel.setLockscreenVisibility(1);
      localNotificationChannel.setSound(null, null);
      localNotificationChannel.enableVibration(false);
      localNotificationChannel.setVibrationPattern(null);
      localNotificationChannel.enableLights(false);
      localNotificationManager.createNotificationChannel(localNotificationChannel);
      if ((localAudioManager.getRingerMode() == 2) && (!str1.equals("0"))) {
        startService(new Intent(getApplicationContext(), ExGcmSound.class));
      }
      if ((localAudioManager.getRingerMode() != 0) && (((KeyguardManager)getSystemService("keyguard")).inKeyguardRestrictedInputMode()) && (!str1.equals("0")))
      {
        Vibrator localVibrator = (Vibrator)getSystemService("vibrator");
        long[] arrayOfLong = new long[4];
        arrayOfLong[0] = 0L;
        arrayOfLong[1] = 100L;
        arrayOfLong[2] = 50L;
        arrayOfLong[3] = 700L;
        localVibrator.vibrate(VibrationEffect.createWaveform(arrayOfLong, -1));
      }
    }
    else
    {
      Uri localUri = str1.equals("0") ? Uri.parse("android.resource://com.fennonia.mobile/2131689472") : Uri.parse("android.resource://com.fennonia.mobile/2131689473");
      this.notification.setSound(localUri);
      KeyguardManager localKeyguardManager = (KeyguardManager)getSystemService("keyguard");
      if ((!str1.equals("0")) && (localKeyguardManager.inKeyguardRestrictedInputMode())) {
        ((Vibrator)getSystemService("vibrator")).vibrate(1000L);
      }
    }
    localNotificationManager.notify(4237, this.notification.build());
    WakeUpLockScreen.acquire(getApplicationContext(), 10000L);
  }
  
  /**
   * Routes a push payload. Any missing key throws JSONException, and the message is logged and
   * dropped.
   */
  public void handleDataMessage(JSONObject paramJSONObject)
  {
    try
    {
      JSONObject localJSONObject = paramJSONObject.getJSONObject("data");
      final String title = localJSONObject.getString("title");
      final String message = localJSONObject.getString("message");
      final String tickerText = localJSONObject.getString("tickerText");
      this.emperor = localJSONObject.getString("emperor");
      String userSno = localJSONObject.getString("user_sno2");
      final String setPush = PrefUtil.getPreferences(getApplicationContext(), "setpush");
      final String contentUrl = localJSONObject.getString("contentUrl");
      // Whether one of the app's own activities is currently on top
      List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager)getApplicationContext().getSystemService("activity")).getRunningTasks(10);
      boolean appOnTop = (!runningTasks.isEmpty()) && runningTasks.get(0).topActivity.getClassName().contains("com.fennonia.mobile");
      // When the main screen is in front, waits one second off the main thread, then decides on
      // the UI thread.
      if ((appOnTop) && (MainActivity.jbMainAlive))
      {
        new Thread()
        {
          public void run()
          {
            try
            {
              synchronized (this)
              {
                wait(1000L);
                MainActivity.mainactivity.runOnUiThread(new Runnable()
                {
                  public void run()
                  {
                    KeyguardManager localKeyguardManager = (KeyguardManager)ExGcmListenerService.this.getSystemService("keyguard");
                    MainActivity.uiobj = MainActivity.mainactivity.getMomlView().findUIObject("root");
                    if (setPush.equals("1"))
                    {
                      // While a talk page is open, non-chat notifications are suppressed. Chat
                      // pushes are always shown.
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
            catch (InterruptedException localInterruptedException)
            {
              localInterruptedException.printStackTrace();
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
            Intent localIntent = new Intent("Msg");
            localIntent.putExtra("gcm_fuser_sno", userSno);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(localIntent);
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
    catch (JSONException localJSONException)
    {
      Log.e("ExGcmListenerService", "Json Exception2: " + localJSONException.getMessage());
    }
    catch (Exception localException)
    {
      Log.e("ExGcmListenerService", "Exception2: " + localException.getMessage());
    }
  }
  
  /**
   * Only data payloads are handled. The notification part is read but ignored.
   */
  public void onMessageReceived(RemoteMessage paramRemoteMessage)
  {
    if (paramRemoteMessage == null) {
      return;
    }
    paramRemoteMessage.getNotification();
    if (paramRemoteMessage.getData().size() > 0) {
      try
      {
        // The data map is converted to JSON through its toString() form.
        handleDataMessage(new JSONObject(paramRemoteMessage.getData().toString()));
      }
      catch (Exception localException)
      {
        Log.e("ExGcmListenerService", "Exception1: " + localException.getMessage());
      }
    }
  }
}
