/*
 * Computes a length for a path. For http and https URLs it uses the connection's content length;
 * otherwise it uses available() on the resource opened through the resource file manager.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.object.File;

public final class FileSizeTask implements ResultSupplier {
	private File file;
	private final String path;

	public FileSizeTask(File file, String path) {
		this.file = file;
		this.path = path;
	}

	private Long fetchLength() {
		try {
			// The non-short-circuit | evaluates both prefix checks, and either match selects the
			// network branch.
			if (path.startsWith("http://") | path.startsWith("https://")) {
				return (long) File.openConnection2(file, path).getContentLength();
			}
			return (long) file.getMomlContext().getResFileManager().getResource(path, false).available();
		} catch (Exception exception) {
			exception.printStackTrace();
			// Any failure, whether network or resource, yields -1 instead of an exception.
			return -1L;
		}
	}

	@Override
	public final Object compute() {
		return fetchLength();
	}
}
