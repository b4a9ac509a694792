package org.fenmevex.moml.core.framework;

import java.io.InputStream;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.InputStreamListener;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

import android.os.Handler;

/**
 * Opens a UI document off the UI thread and hands the stream to the listener on the handler's
 * thread, since the listener walks the view tree.
 */
final class UiLoaderThread extends Thread {
	private final MOMLContext context;
	private final CallContext callContext;
	private final String url;
	private final String target;
	private final InputStreamListener listener;
	private final Handler handler;

	UiLoaderThread(MOMLContext context, CallContext callContext, String url, String target,
			InputStreamListener listener, Handler handler) {
		this.context = context;
		this.callContext = callContext;
		this.url = url;
		this.target = target;
		this.listener = listener;
		this.handler = handler;
	}

	@Override
	public void run() {
		// Runs on this worker thread. Whatever getResource returns, including null, is passed on.
		final InputStream is = context.getResFileManager().getResource(url);
		// The listener gets the stream on the handler's thread. Nothing here closes the stream.
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onInputStream(callContext, url, target, is);
			}
		});
	}
}
