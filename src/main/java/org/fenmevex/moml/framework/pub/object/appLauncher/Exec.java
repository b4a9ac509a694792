package org.fenmevex.moml.framework.pub.object.appLauncher;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * One kind of activity the app launcher starts; subclasses give the intent and add their result
 * to the completion parameters.
 */
public abstract class Exec {
	protected MOMLContext momlContext;
	protected String type;

	public Exec(MOMLContext momlContext, String type) {
		this.momlContext = momlContext;
		this.type = type;
	}

	public abstract Intent getIntent();

	/**
	 * Name/value pairs for the onComplete event: the exec type and whether the activity returned
	 * RESULT_OK.
	 */
	public ArrayList createOnCmpleteParameters(BaseObject window, int requestCode, int resultCode, Intent data) {
		// A flat list of name, value, name, value; subclasses append more pairs, so the count
		// stays even.
		ArrayList parameters = new ArrayList();
		parameters.add("type");
		parameters.add(type);
		parameters.add("result");
		// Sent as the string "true" or "false".
		parameters.add(String.valueOf(resultCode == Activity.RESULT_OK));
		return parameters;
	}

	public void onActivityResult(MOMLContext context, AppLauncher launcher, int requestCode, int resultCode, Intent data) {
		// The launcher itself is passed as the window.
		launcher.dispatchEvent("onComplete", createOnCmpleteParameters(launcher, requestCode, resultCode, data));
	}

	/**
	 * The file path of a media content uri, or null when it can't be found.
	 */
	public static String getRealPathFromURI(MOMLContext context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// File uris name the path directly and skip the content resolver.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// null when the query gives no cursor or no row.
		Cursor cursor = context.getMomlView().getContext().getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
			cursor.close();
		}
		return path;
	}
}
