package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.ScriptObject;
import org.fenmevex.moml.framework.pub.object.File;

/**
 * Delivers a copy result to a script. It puts the result into the file's success flag, runs the
 * callback with "true" or "false", then restores the previous flag.
 */
final class FileCopyCallback implements Runnable {
	private final ScriptObject callback;
	private final boolean copied;
	private FileCopyTask copyTask;

	FileCopyCallback(FileCopyTask copyTask, boolean success, ScriptObject callback) {
		this.copyTask = copyTask;
		copied = success;
		this.callback = callback;
	}

	@Override
	public final void run() {
		// The flag is saved so that it reflects this copy only while the callback runs.
		boolean previousSuccess = File.getSuccess(copyTask.file);
		
		File.setSuccess(copyTask.file, copied);
		
		callback.setParameters(new String[]{(File.getSuccess(copyTask.file)) ? "true" : "false"});
		callback.runScript();
		
		// Restored after runScript, so the copy result does not outlive the callback.
		File.setSuccess(copyTask.file, previousSuccess);
	}
}
