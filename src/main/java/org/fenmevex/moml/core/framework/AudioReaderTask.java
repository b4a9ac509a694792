/*
 * Runs AudioPowerMonitor.recordLoop() on the thread that start() creates, so that thread ends when
 * the loop returns.
 */
package org.fenmevex.moml.core.framework;

final class AudioReaderTask implements Runnable {
	private AudioPowerMonitor recorder;
	
	AudioReaderTask(AudioPowerMonitor recorder) {
		this.recorder = recorder;
	}
	
	public final void run() {
		recorder.recordLoop();
	}
}
