package org.fenmevex.moml.core.framework;

import android.content.res.AssetFileDescriptor;

import java.io.IOException;
import java.io.InputStream;

/**
 * Where ResFileManager looks for an asset the app's assets do not hold (the expansion files).
 */
public interface FallbackResourceSource {
	InputStream openStream(String path) throws IOException;

	/**
	 * openFd declares no IOException, unlike openStream.
	 */
	AssetFileDescriptor openFd(String path);
}
