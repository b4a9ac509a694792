/*
 * Launches the system sound recorder and, on a successful result carrying data, appends the exec
 * type and the recording's storage-relative path to the callback parameters built by the base
 * class; otherwise the base parameters are returned unchanged.
 */
package org.fenmevex.moml.framework.pub.object.appLauncher;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import java.util.ArrayList;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

public class ExecAudioRecorder extends Exec {

	public ExecAudioRecorder(MOMLContext momlContext, String type) {
		super(momlContext, type);
	}

	@Override
	public Intent getIntent() {
		Intent i = new Intent(
				MediaStore.Audio.Media.RECORD_SOUND_ACTION);
		return i;
	}

	@Override
	public ArrayList createOnCmpleteParameters(BaseObject window,
			int requestCode, int resultCode, Intent data) {
		ArrayList callbackParameters = super.createOnCmpleteParameters(
				window, requestCode, resultCode, data);
		
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				String audioPath = getRealPathFromURI(momlContext,
						data.getData());
				callbackParameters.add(type);
				callbackParameters.add(momlContext.getResFileManager()
						.convertAbsolutePathToStoragePath(audioPath));
			}
		}
		return callbackParameters;
	}
}
