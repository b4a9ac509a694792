/*
 * Handles the stream delivered for a UI load. A missing stream is reported to the callback as
 * false at once. A present stream is handed to MOMLRequestUI for parsing, with a
 * NativeDownloadListener that draws the container once its data sources arrive and reports the
 * result.
 */
package org.fenmevex.moml.core.framework;

import java.io.InputStream;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.InputStreamListener;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLRequestUI;

final class UiStreamListener implements InputStreamListener {
	UiStreamListener(final ResultCallback callback,
			final MOMLContext momlContext) {
		this.callback = callback;
		this.momlContext = momlContext;
	}

	@Override
	public final void onInputStream(final CallContext callContext, final String uri,
			final String data, final InputStream is) {
		// A null callback means the outcome is simply dropped.
		if (is == null) {
			if (callback != null)
				callback.onResult(false);
		} else {
			final MOMLRequestUI xp = new MOMLRequestUI();
			final NativeDownloadListener momlRequestUIListener;
			momlRequestUIListener =
					new NativeDownloadListener(momlContext, callback);
			xp.requestUIXMLParser(momlContext, callContext, uri, data,
				is, momlRequestUIListener);
		}
	}

	private final ResultCallback callback;
	private final MOMLContext momlContext;
}
