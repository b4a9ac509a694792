/*
 * Reads 16-bit mono PCM from the voice recognition source on a background thread and reports one
 * level per filled frame to a LevelListener. start() creates the AudioRecord and two frame-sized
 * buffers, then launches AudioReaderTask, which runs recordLoop(). That loop fills the buffers
 * alternately and passes each full one to dispatchBuffer(), which computes the level with
 * calculatePowerDb2 and calls the listener on that same thread. The running flag is set by start()
 * and cleared by stop() or a failed read, and it ends the loop; stop() then joins the thread and
 * releases the recorder.
 */
package org.fenmevex.moml.core.framework;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;

public final class AudioPowerMonitor {
	/** Audio source. */
	private AudioRecord recorder;

	/** Two audio buffers, filled alternately. */
	private short[][] buffers = null;
	private int bufferIndex = 0;
	/**
	 * Samples already written into the current buffer; each read is capped at the space left, so
	 * on a swap it equals frameSize exactly.
	 */
	private int writeOffset = 0;
	private int frameSize = 0;
	/**
	 * Length of one frame in milliseconds, set by start(); after each frame the loop waits out the
	 * part of it that reading did not use.
	 */
	private long frameIntervalMs = 0;

	/** Listener for level notifications */
	private LevelListener listener = null;

	/** Running state. */
	private boolean running = false;

	/** Thread reading from the recorder. */
	private Thread readerThread = null;

	/**
	 * Sum of the non-negative samples, divided by the sample count and by the
	 * number of non-negative samples.
	 */
	private static int calculatePowerDb2(short[] sdata, int cnt) {
		// For samples {4, -3, 8, 0} and cnt 4, sum is 12 and j is 3, so the result is 12 / 4 / 3 =
		// 1. With no non-negative sample, both sum and j are 0, 0.0 / 0 is NaN, and the int cast
		// turns it into 0.
		double sum = 0;
		double sqsum = 0;
		int j = 0;
		for (int i = 0; i < cnt; i++) {
			final long v = sdata[i];
			if(v >= 0) {
				sum += v;
				sqsum += v * v;
				j++;
			}
		}
		new StringBuilder("calculatePowerDb(0) - sum : ").append(sum).append(
		", sqsum : ").append(sqsum).append(", sdata.len : ").append(sdata.length
		).append(", cnt : ").append(j);
		return (int) ((sum / cnt / j));
	}

	private long sampleCount = 0;
	private long lastProcessedCount = 0;
	private short[] latestSamples;

	/**
	 * Passes the level of a full buffer to the listener and wakes the reader
	 * waiting on that buffer.
	 */
	private void dispatchBuffer(final short [] wbuf) {
		// Callers must also hold wbuf's monitor, because notify() below requires it; recordLoop
		// calls this from inside synchronized(wbuf).
		synchronized (this) {
			latestSamples = wbuf;
			sampleCount++;
			short[] myReadBuf = null;
			if (latestSamples != null) {
				// lastProcessedCount is assigned only here, just after sampleCount is incremented,
				// so this test holds on every call.
				if(sampleCount > lastProcessedCount){
					lastProcessedCount = sampleCount;
					myReadBuf = latestSamples;
				}
			}         
			if( myReadBuf != null ) {
				int readSz = myReadBuf.length;
				listener.onLevel(calculatePowerDb2(myReadBuf,readSz));
				myReadBuf.notify();
			}
		}
	}

	/**
	 * Reads frames from the recorder into alternating buffers and dispatches
	 * each full one.
	 */
	final void recordLoop() {
		try {
			int sleep = 200;
			try {
				while (sleep > 0 && recorder.getState() != AudioRecord.STATE_INITIALIZED) {
					Thread.sleep(50);
					sleep -= 50;
				}
			} catch (InterruptedException e) {
				// NOP
			}
			if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
				onStopped();
				running = false;
				return;
			}
			recorder.startRecording();
			while (running) {
				long st = System.currentTimeMillis();
				if (!running) {
					break;
				}
				// Never asks for more than the room left in the buffer: with frameSize 800 and
				// writeOffset 600, at most 200 samples are read.
				int read = frameSize;
				int left = frameSize - writeOffset;
				if (read > left) {
					read = left;
				}
				short [] wbuf = buffers[bufferIndex];
				synchronized(wbuf) {
					read = recorder.read(wbuf, writeOffset, read);
					if (running) {
						if (read >= 0) {
							writeOffset += read;
							boolean swap = (writeOffset >= frameSize);
							if (swap) {
								bufferIndex = (bufferIndex + 1) % buffers.length;
								writeOffset = 0;
							}
							if (swap) {
								dispatchBuffer(wbuf);
								long et = System.currentTimeMillis();
								// Waits out the rest of the frame interval, never less than 5 ms.
								// With 100 ms per frame and 30 ms spent since st, it waits 70 ms.
								long waitMs = frameIntervalMs - (et - st);
								if (waitMs < 5) {
									waitMs = 5;
								}
								try {
									wbuf.wait(waitMs);
								} catch (InterruptedException e) {
									// check running in next loop
								}
							}
						} else {
							onStopped();
							running = false;
						}
					} else {
						break;
					}
				}
			}
		} finally {
			if (recorder.getState() == AudioRecord.RECORDSTATE_RECORDING) {
				recorder.stop();
			}
		}
	}

	private void onStopped() {
		LevelListener l = listener;
	}

	public final void stop() {
		synchronized (this) {
			running = false;
		}
		try {
			if (readerThread != null) {
				// Joining first means recordLoop, including its finally block, has returned before
				// the recorder is released. An interrupt during the join skips the wait.
				readerThread.join();
			}
		} catch (InterruptedException e) {
			// NOP
		}
		readerThread = null;
		synchronized (this) {
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
		}
	}

	public final void start(int sampleRate, int frameSize, LevelListener listener) {
		synchronized (this) {
			int bufFactor = 2;
			int minBufferSize = AudioRecord.getMinBufferSize(sampleRate,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			int bufsize = minBufferSize * bufFactor;

			recorder = new AudioRecord(AudioSource.VOICE_RECOGNITION, sampleRate,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT,
					bufsize);

			this.frameSize = frameSize;
			// At 16000 Hz with 1600-sample frames there are 16000 / 1600 = 10 frames per second,
			// so 1000 / 10 = 100 ms per frame.
			this.frameIntervalMs = (long) (1000f / ((float) sampleRate / (float) frameSize));
			this.buffers = new short[2][this.frameSize]; // double-buffering
			this.bufferIndex = 0;
			this.writeOffset = 0;

			// state and threads
			this.listener = listener;
			running = true;
			readerThread = new Thread(new AudioReaderTask(this), "Audio Reader");
			readerThread.start();
		}
	}
}
