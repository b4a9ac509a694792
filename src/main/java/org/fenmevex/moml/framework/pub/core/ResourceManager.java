/*
 * Gives public names to ResFileManager lookups: the temp directory from its version info, plus an
 * asset file descriptor and an input stream, each found by resource URL.
 */
package org.fenmevex.moml.framework.pub.core;

import android.content.res.AssetFileDescriptor;

import java.io.InputStream;

import org.fenmevex.moml.core.framework.ResFileManager;

public class ResourceManager extends ResFileManager
{
	public ResourceManager(MOMLContext context) {
		super(context);
	}

	public String getInternetTempDir()
	{
		return getResVersionInfo().getTempDir();
	}

	public AssetFileDescriptor getResourceAssetFileDescriptor(String resUrl)
	{
		return getFDFromAssets(resUrl);
	}

	public InputStream getResourceInputStream(String resUrl)
	{
		return getResource(resUrl);
	}
}
