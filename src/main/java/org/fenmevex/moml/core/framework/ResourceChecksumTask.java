/*
 * Copies a resource to destinationPath. It opens the resource at path through the context's
 * resource file manager and returns the Boolean from FileUtils.writeFile3.
 */
package org.fenmevex.moml.core.framework;

import java.io.InputStream;

import org.fenmevex.moml.framework.pub.object.File;

public final class ResourceChecksumTask implements ResultSupplier {
	private final String destinationPath;
	private File file;
	private final String path;

	public ResourceChecksumTask(File file, String path, String destinationPath) {
		this.file = file;
		this.path = path;
		this.destinationPath = destinationPath;
	}

	private Boolean checkResource() {
		try {
			InputStream inputStream = file.getMomlContext().getResFileManager().getResource(path, false);
			return FileUtils.writeFile3(destinationPath, inputStream);
		} catch (Exception exception) {
			exception.printStackTrace();
			// Any exception while opening or writing yields false.
			return false;
		}
	}

	@Override
	public final Object compute() {
		return checkResource();
	}
}
