/*
 * Holds a fetcher and a path so that compute() opens the stream through openStream.
 * ResourceFetcher.fetchStream passes one to MOMLMisc.runAndWait when called on the UI thread.
 */
package org.fenmevex.moml.core.framework;

import java.io.InputStream;

final class FetchCallable implements ResultSupplier {

	private final String path;
	private ResourceFetcher fetcher;

	FetchCallable(ResourceFetcher fetcher, String path) {
		this.fetcher = fetcher;
		this.path = path;
	}

	private InputStream load() {
		return fetcher.openStream(path);
	}

	@Override
	public final Object compute() {
		return load();
	}
}
