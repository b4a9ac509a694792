/*
 * Launches the camera in video mode and, on a successful result carrying data, appends the exec
 * type and the video's storage-relative path to the callback parameters built by the base class;
 * otherwise only the base parameters are returned.
 */
package org.fenmevex.moml.framework.pub.object.appLauncher;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import java.util.ArrayList;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

public class ExecVideoCapture extends Exec {

	public ExecVideoCapture(MOMLContext momlContext, String type) {
		super(momlContext, type);
	}

	@Override
	public Intent getIntent() {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		return intent;
	}

	@Override
	public ArrayList createOnCmpleteParameters(BaseObject window,
			int requestCode, int resultCode, Intent data) {
		ArrayList callbackParameters = super.createOnCmpleteParameters(
				window, requestCode, resultCode, data);
		
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				String videoPath = getRealPathFromURI(momlContext,
						data.getData());
				callbackParameters.add(type);
				callbackParameters.add(momlContext.getResFileManager()
						.convertAbsolutePathToStoragePath(videoPath));
			}
		}
		return callbackParameters;
	}
}
