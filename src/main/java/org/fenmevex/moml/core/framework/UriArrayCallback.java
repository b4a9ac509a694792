/*
 * Adapts the single-Uri callback used by openFileChooser to a WebView callback that expects a Uri
 * array.
 */
package org.fenmevex.moml.core.framework;

import android.net.Uri;
import android.webkit.ValueCallback;

final class UriArrayCallback implements ValueCallback {

	private final ValueCallback callback;
	
	UriArrayCallback(ValueCallback callback) {
		super();
		this.callback = callback;
	}

	private void deliverUris(Uri filePath) {
		// A non-null Uri becomes a one-element array. A null stays null, not an empty array, so no
		// selection is reported as null.
		Uri[] uriArray = filePath != null ? new Uri[] { filePath } : null;
		this.callback.onReceiveValue(uriArray);
	}

	@Override
	public final void onReceiveValue(Object /* Uri */ value) {
		this.deliverUris((Uri) value);
	}

}
