/*
 * Turns the activity result of a file chooser or capture intent into a single Uri for the callback
 * stored in WebViewChromeClient. It reads and clears the client's filePathCallback,
 * cameraImagePath and captureFallback fields. A camera capture returns no intent, so it falls back
 * to the file written at cameraImagePath. Before API 23, content URIs are rewritten to file paths.
 */
package org.fenmevex.moml.core.framework;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.io.File;

import org.fenmevex.moml.framework.pub.core.MOMLActivityResultHandler;
import org.fenmevex.moml.framework.pub.object.appLauncher.Exec;

final class FileChooserResultHandler extends MOMLActivityResultHandler {
	private WebViewChromeClient outer;
	private final Activity activity;

	FileChooserResultHandler(WebViewChromeClient outer, Activity activity) {
		this.outer = outer;
		this.activity = activity;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancel that arrives while captureFallback is set only clears the flag;
		// filePathCallback is neither answered nor cleared here.
		if (resultCode == Activity.RESULT_CANCELED && this.outer.captureFallback) {
			this.outer.captureFallback = false;
		} else {
			if (outer.filePathCallback == null) {
				return;
			}
			// Anything other than RESULT_OK, or a missing intent, starts as a null result.
			Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();

			// The camera intent writes to cameraImagePath through EXTRA_OUTPUT and returns no
			// intent, so that file is used if it exists. A media scan broadcast then registers it.
			if (result == null && intent == null && resultCode == Activity.RESULT_OK && this.outer.cameraImagePath != null) {
				File cameraFile = new File(this.outer.cameraImagePath);
				if (cameraFile.exists()) {
					result = Uri.fromFile(cameraFile);
					this.activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
				}
			} else if (result != null && resultCode == Activity.RESULT_OK && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				// below API 23 the content URI is resolved to a file path
				String filePath = Exec.getRealPathFromURI(this.outer.webView.getMomlContext(), result);
				if (filePath != null && filePath.startsWith("/") && filePath.indexOf(':') < 0) {
					String encodedFilePath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? this.outer.webView.createUriEncodeSafeFile(filePath) : filePath;
					filePath = "file://" + encodedFilePath;
					result =  Uri.parse(filePath);
				} else if (filePath != null && filePath.indexOf(':') > 0) {
					result =  Uri.parse(filePath);
				}
			}
			// Answering and then clearing the callback lets the guard in openFileChooser accept
			// the next chooser request.
			this.outer.filePathCallback.onReceiveValue(result);
			this.outer.filePathCallback = null;
		}
	}
}
