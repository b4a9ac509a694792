package com.fennonia.mobile;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

/**
 * Plays the push sound once per start command.
 */
public class ExGcmSound
  extends Service
{
  MediaPlayer player;
  
  public IBinder onBind(Intent paramIntent)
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
      public void onCompletion(MediaPlayer paramMediaPlayer)
      {
        ExGcmSound.this.stopSelf();
      }
    });
  }
  
  public void onDestroy()
  {
    this.player.stop();
    this.player.release();
    stopSelf();
    super.onDestroy();
  }
  
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    this.player.start();
    // START_NOT_STICKY, so the system does not restart the service after killing it.
    return 2;
  }
}
