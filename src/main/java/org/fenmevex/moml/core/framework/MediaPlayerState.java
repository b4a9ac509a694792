/*
 * Playback states of a media player: initial, paused and playing.
 */
package org.fenmevex.moml.core.framework;

public enum MediaPlayerState {
	MP_INIT,
	MP_PAUSE,
	MP_PLAY;
}
