/*
 * Lifecycle states that TrackedMediaPlayer records as its player changes.
 */
package org.fenmevex.moml.core.framework;

public enum PlayerState {
	IDLE,
	INITIALIZED,
	PREPARING,
	PREPARED,
	STARTED,
	PAUSED,
	STOPPED,
	COMPLETED;
}
