/*
 * Static helpers for local file work: copying, writing from a stream or byte array, existence
 * checks, and deleting files and directory trees. Writes create missing parent directories first.
 * Directory deletion recurses and removes each entry by renaming it to a unique name and deleting
 * that.
 */
package org.fenmevex.moml.core.framework;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public final class FileUtils {

	public static void copyFile(String sourceFile, String destinationFile)
	{
		try
		{
			FileInputStream srcStream = new FileInputStream(sourceFile);
			FileOutputStream dstStream = new FileOutputStream(destinationFile);
			
			FileChannel src = srcStream.getChannel();
			FileChannel dst = dstStream.getChannel();

			// transferTo copies from offset 0 for the source's full size in one call.
			src.transferTo(0, src.size(), dst);

			srcStream.close();
			dstStream.close();
		}
		catch (Exception e)
		{
		}
	}

	public static boolean isExternalStorageMounted()
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	private static boolean renameAndDelete(File file)
	{
		// Appending the current time in milliseconds gives a fresh name. The result is that of
		// deleting the renamed path, so a failed rename returns false.
		File target = new File(file.getAbsolutePath() + System.currentTimeMillis());
		file.renameTo(target);

		return target.delete();
	}

	public static boolean fileExists(String path)
	{
		return new File(path).exists();
	}

	/**
	 * Returns true only when the stream was read to its end and written without an exception; if
	 * the parent directory can't be created it returns false before opening any file.
	 */
	public static boolean writeFile3(String descFilePath, InputStream rsc)
	{
		boolean res = false;
		FileOutputStream fos = null;

		try
		{
			if (makeParentDirs(descFilePath) == false) {
				return false;
			}
			fos = new FileOutputStream(new File(descFilePath));
			int readDataSize = 0;
			// Copies in chunks of up to 10240 bytes; read returns -1 at end of stream, ending the
			// loop.
			byte temp[] = new byte[1024 * 10];
			int downloadedSize = 0;

			while ((readDataSize = rsc.read(temp)) > 0)
			{
				fos.write(temp, 0, readDataSize);
				downloadedSize = downloadedSize + readDataSize;
			}
			res = true;
			new StringBuilder("buffer : ").append(fos.toString()).append(", downloadedSize : ").append(downloadedSize);
		}

		catch (Exception e)
		{
			new StringBuilder("writeFile() : Exception : ").append(e);
		} finally
		{
			try
			{
				if (fos != null)
					fos.close();
			} catch (Exception e)
			{
			}
		}
		return res;
	}

	public static boolean writeFile2(String descFilePath, byte[] bytes)
	{
		ByteArrayInputStream istream = new ByteArrayInputStream(bytes);
		boolean res = writeFile3(descFilePath, istream);

		try
		{
			istream.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Returns true whatever each delete returns; null entries are skipped by deleteFile.
	 */
	public static boolean deleteFiles(ArrayList files)
	{
		for (int i = 0; i < files.size(); i++)
		{
			String fileName = (String) files.get(i);
			deleteFile(fileName);
		}

		return true;
	}

	/**
	 * path and fileName are joined directly, so path must end with a separator; returns null when
	 * the file can't be opened.
	 */
	public static FileInputStream openFileStream(String path, String fileName)
	{
		NamedFileInputStream fis = null;
		try
		{
			fis = new NamedFileInputStream(path + fileName);
		} catch (Exception e)
		{
			new StringBuilder("readFile() : Exception : ").append(e);
		}
		return fis;
	}

	public static boolean isDirectory2(String path)
	{
		return new File(path).isDirectory();
	}

	/**
	 * The directory is the text before the last slash: for "a/b/c.txt" it is "a/b". A path with no
	 * slash is treated as the directory itself.
	 */
	public static boolean makeParentDirs(String descFilePath) {
		int index = descFilePath.lastIndexOf("/");
		String dirPath = descFilePath;
		
		if (index != -1) {
			dirPath = descFilePath.substring(0, index);
		}
		File dir = new File(dirPath);
		if (dir.exists()) {
			return true;
		}
		dir.mkdirs();
		
		dir = new File(dirPath);
		return dir.exists();
	}

	/**
	 * Returns false for null or a path that doesn't exist, otherwise the result of the delete.
	 */
	public static boolean deleteFile(String descFilePath)
	{
		if (descFilePath == null) {
			return false;
		}
		File file = new File(descFilePath);
		if (file.exists()) {
			return file.delete();
		}
		return false;
	}

	public static boolean deleteDirectory(String dir)
	{
		File descFilePath = new File(dir);
		File[] fileList = descFilePath.listFiles();

		if (fileList != null)
		{
			for (File file : fileList)
			{
				if (file.isDirectory())
				{
					deleteDirectory(file.getAbsolutePath());
				} else
				{
					if (file.exists()) {
						renameAndDelete(file);						
					}
				}
			}
		}

		if (descFilePath.exists()) {
			renameAndDelete(descFilePath);			
		}
		
		// The result tells whether the directory itself is now gone.
		return !(descFilePath.exists());
	}
}
