package org.fenmevex.moml.core.framework;

import android.content.res.AssetFileDescriptor;

import java.io.IOException;
import java.io.InputStream;

/**
 * The APK expansion files (main and patch .obb zips) read as one resource source; a later file's
 * entry replaces an earlier one of the same name. Stored entries are read in place (ZipStoredEntry).
 */
public final class MultiFileInputStream implements FallbackResourceSource {
	public MultiFileInputStream(String zipPath) throws IOException {
		throw new UnsupportedOperationException("Resource updates: UPDATEINFO, the update dialog and progress, expansion files");
	}

	public final void add(String zipPath) throws IOException {
		throw new UnsupportedOperationException("Resource updates: UPDATEINFO, the update dialog and progress, expansion files");
	}

	@Override
	public final InputStream openStream(String path) throws IOException {
		throw new UnsupportedOperationException("Resource updates: UPDATEINFO, the update dialog and progress, expansion files");
	}

	@Override
	public final AssetFileDescriptor openFd(String path) {
		throw new UnsupportedOperationException("Resource updates: UPDATEINFO, the update dialog and progress, expansion files");
	}
}
