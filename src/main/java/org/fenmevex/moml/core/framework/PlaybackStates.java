/*
 * Holds three PlaybackState instances named START, PAUSE and STOP; the public constructor ignores
 * its byte argument.
 */
package org.fenmevex.moml.core.framework;

public final class PlaybackStates {

	public PlaybackState start;

	public PlaybackState pause;

	public PlaybackState stop;

	private PlaybackStates() {
		this.start = new PlaybackState("START");
		this.pause = new PlaybackState("PAUSE");
		this.stop = new PlaybackState("STOP");
	}

	public PlaybackStates(byte unused) {
		this();
	}

}
