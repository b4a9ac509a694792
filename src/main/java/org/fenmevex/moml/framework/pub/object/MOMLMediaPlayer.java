/*
 * Wraps one Android MediaPlayer for script-driven audio. setPath picks the source: an asset slice
 * for the "embed:/" prefix, an absolute path for the storage scheme, or the raw string otherwise.
 * startPlay then resets, sets the data source, prepares synchronously and starts. pause and stop
 * move a three-value playStatus. The instance is registered as every player listener, but only
 * onCompletion acts: it runs the end script, then restarts when looping or releases the player.
 * stop and a non-looping completion null the player, so startPlay rebuilds it through
 * ensurePlayer, and setPath must come before startPlay.
 */
package org.fenmevex.moml.framework.pub.object;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

import org.fenmevex.moml.core.framework.PathScheme;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.ScriptObject;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLMediaPlayer implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener,
		MediaPlayer.OnBufferingUpdateListener {
	/**
	 * NONE means no source is prepared, so startPlay resets and prepares again; PAUSE makes
	 * startPlay resume without preparing; PLAY makes startPlay return at once.
	 */
	private int playStatus = PLAY_STATUS_NONE;
	private int mediaId = 0;
	private ScriptObject endScript;
	
	private MOMLContext context = null;
	private MediaPlayer mediaPlayer = null;
	
	public boolean bLoop = false;
	public int nVol = 0;
	
	/**
	 * File 경로.
	 */
	private String path = null;
	/**
	 * Both descriptors are set only for "embed:/" paths; the embedded flag chooses which
	 * setDataSource overload startPlay uses.
	 */
	private AssetFileDescriptor assetDescriptor = null;
	private FileDescriptor fileDescriptor = null;
	private boolean embedded = false;

	private static final int PLAY_STATUS_NONE = 0;
	private static final int PLAY_STATUS_PLAY = 1;
	private static final int PLAY_STATUS_PAUSE = 2;

	public MOMLMediaPlayer(MOMLContext context) {
		this.context = context;
		this.ensurePlayer();
		// The id is this instance's hashCode, returned unchanged by getID.
		this.setMediaId(this.hashCode());
	}

	private void setListeners() {
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);
	}

	private void setMediaId(int mediaId) {
		this.mediaId = mediaId;
	}
	
	/**
	 * A new MediaPlayer has no listeners, so each recreation must rewire them or completion would
	 * no longer reach onCompletion.
	 */
	private void ensurePlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			this.setListeners();
		}
	}

	private void setPlayStatus(int playStatus) {
		this.playStatus = playStatus;
	}
	
	private boolean hasPlayer() {
		return mediaPlayer != null;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		String txtmsg = "Error what = " + what + " extra = " + extra;
		
		return false;
	}

	public void onPrepared(MediaPlayer mp) {
	}

	public void onCompletion(MediaPlayer mp) {
		// invoke completion script
		if (this.endScript != null && !this.endScript.equals("")) {
			this.endScript.runScript();
		}
		
		// stop releases the player and sets NONE, so startPlay builds a fresh player and prepares
		// from the beginning instead of resuming.
		if (bLoop) {
			this.stop();
			this.startPlay();
		} else {
			if (this.mediaPlayer != null) {
            this.setPlayStatus(PLAY_STATUS_NONE);
            this.mediaPlayer.release();
            this.mediaPlayer = null;
			}
		}
	}

	public void onSeekComplete(MediaPlayer mp) {
	}

	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}
	
	public int getID(){
		return mediaId;
	}
	
	/**
	 * Audio 객체의 재생종료 Script 가져오기
	 *  
	 * @return 재생종료 Script
	 */
	public ScriptObject getEndScript(){
		return endScript;
	}
	
	/**
	 * File의 경로.
	 * 
	 * @return the path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * 현재 Audio의 play status 얻기.
	 * 
	 * @return the playstatus
	 */
	public int getPlayStatus() {
		return this.playStatus;
	}

	/**
	 * 재생 중 여부 반환하기
	 * 
	 * @return 재생 중 여부
	 */
	public boolean isPlay(){
		if (!hasPlayer()) return false;
		return (this.playStatus == PLAY_STATUS_PLAY);
	}
	
	/**
	 * sound loop 설정 <br>
	 * @category setter
	 * @param loop Loop 여부
	 */
	public void loop(boolean loop) {
		this.bLoop = loop;
	}
	
	public void setListener(MOMLSound sound){
	}

	/**
	 * Sound 재생을 pause함
	 */
	public void pause() {
		if (!hasPlayer()) return;
		
		// Only a playing player is paused; calling this while paused or stopped does nothing.
		if (this.playStatus == PLAY_STATUS_PLAY) {
			this.setPlayStatus(PLAY_STATUS_PAUSE);
			this.mediaPlayer.pause();
		}
	}
	
	/**
	 * Audio 객체의 재생종료 Script 설정.
	 * 
	 * @param context 콜 컨텍스트
	 * @param script 재생종료 Script
	 */
	public void setEndScript(CallContext context, String script){
		this.endScript = new ScriptObject(context, script);
	}
	
	/**
	 * Audio File 경로 설정. embed:/ 경로는 asset에서 열고, storage 경로는 절대경로로 바꾼다.
	 */
	public boolean setPath(String scrPath) {
		if (scrPath == null) {
			return false;
		}
		
		// indexOf returning 0 tests for the prefix, for example "embed:/snd/a.mp3" opens asset
		// "snd/a.mp3" while path keeps the full original string.
		if (scrPath.indexOf("embed:/") == 0) {
			String filePath = scrPath.substring("embed:/".length());
			assetDescriptor = this.context.getResourceManager().getResourceAssetFileDescriptor(filePath);
			// A missing asset falls through to the final return false and leaves the previous path
			// and descriptors in place.
			if (assetDescriptor != null) {
				fileDescriptor = assetDescriptor.getFileDescriptor();
				this.path = scrPath;
				this.embedded = true;
				return true;
			}
		}else {
			if (MOMLMisc.matchesScheme(PathScheme.STORAGE, scrPath)) {
				String abPath = context.getResFileManager().convertStoragePathToAbolutePath(scrPath);
				// The conversion must yield an absolute path starting with "/"; anything else is
				// rejected without changing the stored path.
				if (abPath != null && abPath.startsWith("/")) {
					this.path = abPath;
					this.embedded = false;
					return true;
				} else return false;

			} else {
				// Any other string, such as a plain file path or URL, is handed to setDataSource
				// as given.
				this.path = scrPath;
				this.embedded = false;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 음원을 실행한다.
	 */
	public void startPlay(){
		if (!hasPlayer()) {
			this.ensurePlayer();
		}
		
        // A paused player skips reset and prepare, so start below resumes from the paused
        // position.
        if (this.playStatus != PLAY_STATUS_PAUSE) {
            if (this.playStatus == PLAY_STATUS_PLAY) {
                return;
            } else {
            	// reset returns the player to idle, which setDataSource requires, and drops any
            	// earlier source.
            	this.mediaPlayer.reset();
            }
            try {
            	if (this.embedded) {
					// The offset and length limit reading to this asset's region of the packaged
					// file the descriptor refers to.
					this.mediaPlayer.setDataSource(fileDescriptor, assetDescriptor
							.getStartOffset(), assetDescriptor.getLength());
            	} else {
            		this.mediaPlayer.setDataSource(this.path);
            	}
            	
            	// An I/O error is printed and returns before start below.
            	mediaPlayer.prepare();
            } catch (IllegalStateException e) {
                // An IllegalStateException is only printed; control falls through to start and the
                // status becomes PLAY.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }

        this.mediaPlayer.start();
        this.setPlayStatus(PLAY_STATUS_PLAY);
	}

	/**
	 * 음원 재생을 종료함
	 */
	public void stop() {
		if (!hasPlayer()) return;
		
		// MediaPlayer.stop is called only while playing; a paused player is released directly.
		if (this.playStatus == PLAY_STATUS_PLAY)
			this.mediaPlayer.stop();
		this.mediaPlayer.release();
		this.mediaPlayer = null;
		this.setPlayStatus(PLAY_STATUS_NONE);
	}
}
