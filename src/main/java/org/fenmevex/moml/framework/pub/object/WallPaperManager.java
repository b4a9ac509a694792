/*
 * Script object "wallpaper" that takes a resource from the context's resource file manager and
 * either sets it as the device wallpaper or copies it into the public Pictures directory. Both
 * methods resolve the script's URL against the calling script's relative path before loading.
 * saveToGallery relaxes StrictMode for the file copy, restores it, then broadcasts a media scan so
 * the new file is indexed.
 */
package org.fenmevex.moml.framework.pub.object;

import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class WallPaperManager extends BaseObject{

	public static final String CLASS_NAME = WallPaperManager.class.getName();
	public static ObjectApiInfo objApiInfo;
	
	public WallPaperManager(MOMLContext mc) {
		super(mc);
	}

	public String getDefaultName() {
		return "wallpaper";
	}
	
	public static ObjectApiInfo getObjectApiInfo()
	{
		if(objApiInfo == null)
		{
			objApiInfo = ObjectApiInfo.createObjectApiInfo("wallpaper", "1.1.2", "1.1.2", "", WallPaperManager.class.getSuperclass());
			objApiInfo.registerMethod("setWallpaper", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("saveToGallery", null, 2, "1.1.2", "1.1.2", "");
		}
		return objApiInfo;
	}		
	
	public void saveToGallery(CallContext callContext, String dir, String path)
	{
		// Saved so the thread's original policy can be restored after the disk I/O below.
		StrictMode.ThreadPolicy tp = StrictMode.getThreadPolicy();

		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		
		InputStream is = null;
		OutputStream os = null;

		String resourcePath =  MOMLMisc.resolveUrl(callContext.getRelativePath(), dir);
		is = getMomlContext().getResFileManager().getResource(resourcePath);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String currentDateandTime = sdf.format(new Date());
		// The parameters swap roles: path becomes the subfolder under Pictures, and the file name
		// is the timestamp joined directly to dir's last segment, so dir "img/sunset.jpg" with
		// path "MyApp" gives Pictures/MyApp/<timestamp>sunset.jpg.
		String fileName = path;
		path = currentDateandTime + new File(dir).getName();

		File myDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName);

		// Creates the subfolder if it is missing; the boolean result is ignored.
		myDir.mkdirs();
		File outputFile = new File(myDir, path);
		
		try
		{
			os = new BufferedOutputStream(new FileOutputStream(outputFile));
			byte[] readBuf = new byte[10240];

			int readByte = 0;

			// Copies in 10 KB chunks until read returns -1. If the resource was not found and is
			// is null, the read throws and the catch below logs it.
			while((readByte = is.read(readBuf)) > 0)
			{
				os.write(readBuf, 0, readByte);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(is != null)
				{
					is.close();
				}

				if(os != null)
				{
					os.close();
				}
			}
			catch(Exception e)
			{

			}
		}
		
		// Runs after the try/finally, so the policy is restored whether or not the copy threw an
		// exception.
		StrictMode.setThreadPolicy(tp);

		// The scan is broadcast even if the copy failed.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(outputFile);
		intent.setData(uri);

		getWindowContext().sendBroadcast(intent);
	}
	
	public void setWallpaper(CallContext callContext, String fileUrl)
	{
		String basePath =  callContext.getRelativePath();		
		
		InputStream inputStream = getMomlContext().getResFileManager().getResource(MOMLMisc.resolveUrl(basePath, fileUrl));
		
		try
		{
			// Any failure to get the manager or read the stream is only logged, and the caller
			// sees no error.
			WallpaperManager wm = WallpaperManager.getInstance(getMomlContext().getMomlView().getContext());
			wm.setStream(inputStream);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
