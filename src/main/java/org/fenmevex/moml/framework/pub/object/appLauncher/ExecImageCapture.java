/*
 * Launches the camera for a still picture and, when saving is on, points it at a new timestamped
 * JPEG file. getIntent records that file in outputPath, and createOnCmpleteParameters later checks
 * it, so both must run on the same instance in that order. The result adds the type and storage
 * path only when saving is on, the result is OK and the file exists.
 */
package org.fenmevex.moml.framework.pub.object.appLauncher;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.FileUtils;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

public class ExecImageCapture extends Exec {

	/**
	 * Used when no custom path was set; it is a storage-relative path resolved through the
	 * resource file manager.
	 */
	private static String defaultSaveDir = "storage:AppLauncher/ImageCapture/";

	/**
	 * Set by getOutputUrl on each launch and read back when the result arrives; a later launch
	 * overwrites it.
	 */
	private String outputPath;

	private boolean saveFile = false;

	private String customSavePath = null;

	public void setSavePath(String path) {
		this.customSavePath = path;
	}

	/**
	 * Appends the current time in milliseconds plus ".jpg"; a path without a trailing slash gets
	 * one, e.g. "storage:Pics" at time 1234 gives "storage:Pics/1234.jpg".
	 */
	private String generateFilePath() {

		if (customSavePath != null) {
			if ("/".equals(customSavePath.substring(customSavePath.length() - 1))) {
				return String.format("%s%d.jpg", customSavePath, System.currentTimeMillis());
			} else {
				return String.format("%s/%d.jpg", customSavePath, System.currentTimeMillis());
			}
		} else {
			return String.format("%s%d.jpg", defaultSaveDir, System.currentTimeMillis());
		}
	}

	public ExecImageCapture(MOMLContext momlContext, String type) {
		super(momlContext, type);
	}

	public void setSaveFile(boolean saveFile) {
		this.saveFile = saveFile;
	}

	public Uri getOutputUrl() {
		Uri output = null;

		// With saving off no file is created and the returned URI is null.
		if (saveFile) {
			// Create temp file to save image
			outputPath = generateFilePath();
			String tempFileName = momlContext.getResFileManager()
					.convertStoragePathToAbolutePath(outputPath);
			// Parent directories are created first so the camera app can write the file at that
			// path.
			FileUtils.makeParentDirs(tempFileName);
			File tempFile = new File(tempFileName);
			output = Uri.fromFile(tempFile);
		}
		return output;
	}

	@Override
	public Intent getIntent() {
		Intent intent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, getOutputUrl());
		return intent;
	}

	@Override
	public ArrayList createOnCmpleteParameters(BaseObject window,
			int requestCode, int resultCode, Intent data) {
		ArrayList callbackParameters = super.createOnCmpleteParameters(
				window, requestCode, resultCode, data);
		
		if (!saveFile) {
			return callbackParameters;
		}

		if (resultCode != Activity.RESULT_OK) {
			return callbackParameters;
		}

		String fileName = momlContext.getResFileManager()
				.convertStoragePathToAbolutePath(outputPath);

		if (FileUtils.fileExists(fileName)) {
			callbackParameters.add(type);
			callbackParameters.add(momlContext.getResFileManager()
					.convertAbsolutePathToStoragePath(fileName));
		}
		return callbackParameters;
	}
}
