/*
 * Forwards each level reading from a recording to MOMLAudioRecord, together with the audio source
 * and output path fixed at construction.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.object.MOMLAudioRecord;

public final class AudioRecordProgressListener extends LevelListener {
	private final String label;
	private final String outputPath;
	private MOMLAudioRecord record;
	private final int source;

	public AudioRecordProgressListener(MOMLAudioRecord record, String label, int source, String outputPath) {
		this.record = record;
		this.label = label;
		this.source = source;
		this.outputPath = outputPath;
	}

	@Override
	public final void onLevel(int level) {
		MOMLAudioRecord.handleLevel(record, source, level, outputPath);
	}
}
