/*
 * Copies sourceFile to destinationFile through the File object. It then posts the boolean result
 * to the context's mainUIHandler, where FileCopyCallback passes it to the script.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.ScriptObject;
import org.fenmevex.moml.framework.pub.object.File;

public final class FileCopyTask implements Runnable {
	private final ScriptObject callback;
	private final String destinationFile;
	/**
	 * Package-private so that FileCopyCallback can reach the same File.
	 */
	File file;
	private final String sourceFile;

	public FileCopyTask(File file, ScriptObject callback, String sourceFile, String destinationFile) {
		this.file = file;
		this.callback = callback;
		this.sourceFile = sourceFile;
		this.destinationFile = destinationFile;
	}

	@Override
	public final void run() {
		boolean success = file.copy(callback, sourceFile, destinationFile);
		// The copy has already returned before this post, so the callback always gets a final
		// result.
		callback.getMomlContext().mainUIHandler.post(new FileCopyCallback(this, success, callback));
	}
}
