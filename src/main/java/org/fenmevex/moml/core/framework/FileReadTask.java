/*
 * Reads the text at a path and posts it to the context's mainUIHandler, where FileScriptRunner
 * passes it to the callback script.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.ScriptObject;
import org.fenmevex.moml.framework.pub.object.File;

public final class FileReadTask implements Runnable {
	private final ScriptObject callback;
	private final String path;
	/**
	 * Package-private so that FileScriptRunner can reach the same File.
	 */
	File file;

	public FileReadTask(File file, ScriptObject callback, String path) {
		this.file = file;
		this.callback = callback;
		this.path = path;
	}

	@Override
	public final void run() {
		String content = File.read(callback, path);
		callback.getMomlContext().mainUIHandler.post(new FileScriptRunner(this, content, callback));
	}
}
