/*
 * Builds the paths for update information, caches and storage, each under the application's data
 * path. The mobile version file name is derived once, at construction, from the server version
 * file name.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

public final class UpdatePaths
{
	private MOMLContext context;
	
	private String mFileName;
	private String versionFileName = "server_res_ver_info.xml";
	
	public UpdatePaths(MOMLContext context)
	{
		this.context = context;
		initFileName(versionFileName);
	}
	
	/**
	 * Replaces the extension with "_m.xml", so "server_res_ver_info.xml" becomes
	 * "server_res_ver_info_m.xml"; the name must contain a dot for substring to succeed.
	 */
	private void initFileName(String serverFileName)
	{
		int extensionPos = serverFileName.lastIndexOf('.');
		String temp = serverFileName.substring(0, extensionPos);
		mFileName = temp + "_m.xml";
	}
	
	public final String getResInfoDir()
	{
		// Every directory getter ends with a slash so file names can be appended; the data path is
		// joined without a separator, so it must end with one.
		return context.getApplicationInfo().getDataPath() + "UpdateInfo/Res/";
	}
	public final String getUpdateInfoDir()
	{
		return context.getApplicationInfo().getDataPath() + "UpdateInfo/";
	}
	public final String getFileName()
	{
		return mFileName;
	}
	public final String getFileFullPath()
	{
		return context.getApplicationInfo().getDataPath() + "UpdateInfo/" + mFileName;
	}
	public final String getVersionFileName()
	{
		return versionFileName;
	}
	
	public final String getVersionFilePath()
	{
		return context.getApplicationInfo().getDataPath() + "UpdateInfo/" + versionFileName;
	}
	
	public final String getTempDir()
	{
		return context.getApplicationInfo().getDataPath() + "Temp/";
	}
	
	public final String getImageCacheDir()
	{
		return getTempDir() + "ImageCache/";
	}
	public final String getInternetCacheDir()
	{
		return getTempDir() + "InternetCache/";
	}
	public final String getRealTimeCacheDir()
	{
		return getTempDir() + "InternetCache/RealTime/";
	}
	public final String getStaticCacheDir()
	{
		return getTempDir() + "InternetCache/Static/";
	}
	public final String getStorageDir()
	{
		return context.getApplicationInfo().getDataPath() + "Storage/";
	}
}
