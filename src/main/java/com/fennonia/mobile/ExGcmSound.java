/*
 * Plays one notification sound per start. The player is created in onCreate and started on each
 * start command, and the service stops itself once playback completes, releasing the player in
 * onDestroy.
 */
package com.fennonia.mobile;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

public class ExGcmSound
  extends Service
{
  MediaPlayer player;
  
  public IBinder onBind(Intent intent)
  {
    return null;
  }
  
  public void onCreate()
  {
    this.player = MediaPlayer.create(this, Uri.parse("android.resource://com.fennonia.mobile/2131689473"));
    this.player.setLooping(false);
    // Stops itself when the sound has played
    this.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
    {
      public void onCompletion(MediaPlayer mediaPlayer)
      {
        ExGcmSound.this.stopSelf();
      }
    });
  }
  
  public void onDestroy()
  {
    // After release the player can no longer be used; a later start creates a new one in onCreate.
    this.player.stop();
    this.player.release();
    stopSelf();
    super.onDestroy();
  }
  
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    this.player.start();
    // The system does not restart the service after killing it.
    return START_NOT_STICKY;
  }
}
