/*
 * Receives one level per full audio frame from AudioPowerMonitor, on its reader thread.
 */
package org.fenmevex.moml.core.framework;

public abstract class LevelListener {

	public abstract void onLevel(int level);
}
