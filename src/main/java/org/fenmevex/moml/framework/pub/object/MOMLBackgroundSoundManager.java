/*
 * Plays a looping background sound as a MediaPlayer subclass. The constructor reads the sound path
 * from the application info and, if the path is non-empty, registers itself as its own listener
 * and starts playback. prepareSource resolves only paths that begin with "embed:/", through the
 * resource manager, into an asset file descriptor. playState records pause so that play resumes
 * instead of reloading, and destroyObject stops and releases the player.
 */
package org.fenmevex.moml.framework.pub.object;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

import org.fenmevex.moml.core.framework.MediaPlayerState;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

public class MOMLBackgroundSoundManager extends MediaPlayer
        implements 
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, 
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener {

    public static final String OBJ_NAME = "backgroundSound";

    private String soundPath = null;
    private AssetFileDescriptor assetDescriptor = null;
    private FileDescriptor fileDescriptor = null;

    private MOMLContext momlContext = null;
    /**
     * Starts null; set to MP_PLAY on start, MP_PAUSE on pause and MP_INIT on stop.
     */
    private MediaPlayerState playState;

    public MOMLBackgroundSoundManager(MOMLContext context) {
        momlContext = context;

        String paramSound = momlContext.getApplicationInfo().getBackgroundSound();

        // With a null or empty path no listeners are attached and nothing plays.
        if (!(paramSound == null || paramSound.equals(""))) {
            attachListeners();
            this.play(paramSound);
        }
    }

    private void attachListeners() {
        super.setOnCompletionListener(this);
        super.setOnPreparedListener(this);
        super.setOnErrorListener(this);
        super.setOnBufferingUpdateListener(this);
        super.setOnSeekCompleteListener(this);
    }

    private boolean prepareSource(String sound) {
        boolean rv = false;

        if (sound == null) {
            return false;
        }

        // soundPath is stored even if the descriptor lookup below fails.
        this.soundPath = sound;

        // indexOf returning 0 means a prefix match: "embed:/music/bg.mp3" gives resourcePath
        // "music/bg.mp3"; any other path leaves rv false, so play does nothing.
        if(soundPath.indexOf("embed:/")== 0) {
            String resourcePath = soundPath.substring("embed:/".length());

            assetDescriptor = momlContext.getResourceManager().getResourceAssetFileDescriptor(resourcePath);
            if(assetDescriptor != null) {
                fileDescriptor = assetDescriptor.getFileDescriptor();
                rv = true;
            }
        }

        return rv;
    }

    public void destroyObject() {
        super.stop();
        super.release();
    }

    public void onBufferingUpdate(MediaPlayer arg0, int arg1) {
    }

    public void onCompletion(MediaPlayer arg0) {
    }

    public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
        new StringBuilder().append("Error ").append("what = ").append(arg1).append(" extra = ").append(arg2);

        return false;
    }

    public void onPrepared(MediaPlayer arg0) {
    }

    public void onSeekComplete(MediaPlayer arg0) {
    }

    public void pause() {
        // Only a playing player is paused, so MP_PAUSE is set only when playback was actually
        // running.
        if (isPlaying()) {
            super.pause();
            playState = MediaPlayerState.MP_PAUSE;
        }
    }

    public void play(String param) {
        // Resuming ignores param and keeps the current source.
        if(playState == MediaPlayerState.MP_PAUSE) {
            super.start();
            playState = MediaPlayerState.MP_PLAY;

            return;
        }

        boolean check = prepareSource(param);

        if (this.soundPath != null && check) {
            // reset returns the player to its idle state so a new data source can be set after
            // earlier playback.
            super.reset();

            try {
                // The offset and length limit reading to the asset's own region of the file the
                // descriptor points into.
                super.setDataSource(fileDescriptor, assetDescriptor.getStartOffset(),
                        assetDescriptor.getLength());

                super.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            super.setLooping(true);
            super.start();
            playState = MediaPlayerState.MP_PLAY;
        }
    }

    public void stop() {
        // While paused, isPlaying is false, so stop does nothing and MP_PAUSE stays, and a later
        // play resumes.
        if (isPlaying()) {
            super.stop();
            playState = MediaPlayerState.MP_INIT;
        }
    }
}
