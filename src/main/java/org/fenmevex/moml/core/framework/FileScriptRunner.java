package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.ScriptObject;
import org.fenmevex.moml.framework.pub.object.File;

/**
 * Hands read text to a script. The text sits in the file's content only while the callback runs,
 * with null turned into an empty string, and the old content is restored afterwards.
 */
final class FileScriptRunner implements Runnable {
	private FileReadTask readTask;
	private final String content;
	private final ScriptObject callback;

	FileScriptRunner(FileReadTask readTask, String content, ScriptObject callback) {
		this.readTask = readTask;
		this.content = content;
		this.callback = callback;
	}

	@Override
	public final void run() {
		String savedContent = File.getContent(readTask.file);
		File.setContent(readTask.file, content);
		
		// The content may arrive as null; in that case the script receives "" instead.
		if (File.getContent(readTask.file) == null) {
			File.setContent(readTask.file, "");
		}
		
		callback.setParameters(new String[]{File.getContent(readTask.file)});
		callback.runScript();
		// Restored after runScript, so the read text does not replace what the File held before.
		File.setContent(readTask.file, savedContent);
	}
}
