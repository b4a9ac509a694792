/*
 * Wraps one cached-resource lookup as a ResultSupplier: compute asks the manager for the stream of
 * the named file and version in dirPath, returning whatever fetchCached returns.
 */
package org.fenmevex.moml.core.framework;

import java.io.InputStream;

final class StreamLoader implements ResultSupplier
{
	private ResFileManager manager;
	private final String dirPath;
	private final String fileName;
	private final String fileVersion;

	StreamLoader(ResFileManager am, String dirPath, String fileName, String fileVersion)
	{
		this.manager = am;
		this.dirPath = dirPath;
		this.fileName = fileName;
		this.fileVersion = fileVersion;
	}
	
	private InputStream openStream()
	{
		return manager.fetchCached(dirPath, fileName, fileVersion);
	}

	public final Object compute()
	{
		return openStream();
	}
}
