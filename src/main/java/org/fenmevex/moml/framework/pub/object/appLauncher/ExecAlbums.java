/*
 * Opens the gallery for images on external storage. When the activity returns RESULT_OK with data,
 * the picked image's uri is resolved to a file path, converted to a storage path, and appended as
 * an extra pair to the base onComplete parameters.
 */
package org.fenmevex.moml.framework.pub.object.appLauncher;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import java.util.ArrayList;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * Opens the photo gallery and reports the picked image as a storage path.
 */
public class ExecAlbums extends Exec {

	public ExecAlbums(MOMLContext momlContext, String type) {
		super(momlContext, type);
	}

	@Override
	public Intent getIntent() {
		return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}

	@Override
	public ArrayList createOnCmpleteParameters(BaseObject window,
			int requestCode, int resultCode, Intent data) {
		ArrayList callbackParameters = super.createOnCmpleteParameters(
				window, requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				String imagePath = getRealPathFromURI(momlContext,
						data.getData());
				// The exec type names the path pair, so a pick gives type, <type>, result, true,
				// <type>, <storage path>.
				callbackParameters.add(type);
				callbackParameters.add(momlContext.getResFileManager()
						.convertAbsolutePathToStoragePath(imagePath));
			}
		}
		return callbackParameters;
	}
}
