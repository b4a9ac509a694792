/*
 * Extends MediaPlayer to record a PlayerState as control methods run and as the prepared and
 * completion callbacks arrive. The constructor registers this object as its own prepared and
 * completion listener on the base class. The overridden setters store the caller's listeners
 * instead, and each callback updates the state and then passes the event on to them.
 */
package org.fenmevex.moml.core.framework;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

public final class TrackedMediaPlayer extends MediaPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
	private PlayerState state = PlayerState.IDLE;
	private OnCompletionListener completionListener;
	private OnPreparedListener preparedListener;

	public TrackedMediaPlayer() {
		super.setOnPreparedListener(this);
		super.setOnCompletionListener(this);
	}

	public final PlayerState getState() {
		return state;
	}

	public final void onCompletion(MediaPlayer mp) {
		state = PlayerState.COMPLETED;

		if(completionListener != null) {
			completionListener.onCompletion(mp);
		}
	}

	public final void onPrepared(MediaPlayer mp) {
		state = PlayerState.PREPARED;

		if(preparedListener != null) {
			preparedListener.onPrepared(mp);
		}
	}

	@Override
	public final void pause() {
		super.pause();
		state = PlayerState.PAUSED;
	}

	@Override
	public final void prepareAsync() {
		// The state is set after the base call, so if that call throws, the state stays unchanged.
		super.prepareAsync();
		state = PlayerState.PREPARING;
	}

	@Override
	public final void reset() {
		super.reset();
		state = PlayerState.IDLE;
	}

	@Override
	public final void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
		super.setDataSource(fd, offset, length);
		state = PlayerState.INITIALIZED;
	}

	@Override
	public final void setDataSource(String path) throws IOException {
		// Only an IDLE player moves to INITIALIZED, and the state changes before the base call
		// runs.
		if(state == PlayerState.IDLE)
			state = PlayerState.INITIALIZED;
		super.setDataSource(path);
	}

	@Override
	public final void setOnCompletionListener(OnCompletionListener listener) {
		this.completionListener = listener;
	}

	@Override
	public final void setOnPreparedListener(OnPreparedListener listener) {
		this.preparedListener = listener;
	}

	@Override
	public final void start() {
		super.start();
		// The state becomes STARTED only if playback is reported as running after the call.
		if(isPlaying())
			state = PlayerState.STARTED;
	}

	@Override
	public final void stop() {
		super.stop();
		state = PlayerState.STOPPED;
	}
}
