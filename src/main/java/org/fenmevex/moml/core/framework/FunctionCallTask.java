/*
 * Runs a named script function in the audio record's call context. The name is set through
 * setFunctionName, which returns this so that creating and naming the task can be chained.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.object.MOMLAudioRecord;

public final class FunctionCallTask implements Runnable {
	private String functionName;
	private MOMLAudioRecord audioRecord;

	public FunctionCallTask(MOMLAudioRecord audioRecord) {
		this.audioRecord = audioRecord;
	}

	public final Runnable setFunctionName(String name) {
		this.functionName = name;
		return this;
	}

	@Override
	public final void run() {
		// If setFunctionName was never called, functionName is still null when it is passed here.
		audioRecord.getMomlContext().getFuncManager().functionExecute(MOMLAudioRecord.getCallContext(audioRecord), functionName);
	}
}
