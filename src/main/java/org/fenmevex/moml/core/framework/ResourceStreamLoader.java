/*
 * Opens a resource stream by path through a ResourceManager and returns the stream from compute.
 */
package org.fenmevex.moml.core.framework;

import java.io.InputStream;

import org.fenmevex.moml.framework.pub.core.ResourceManager;

public final class ResourceStreamLoader implements ResultSupplier {
	private final ResourceManager resourceManager;
	private final String resourcePath;

	public ResourceStreamLoader(ResourceManager resourceManager, String resourcePath) {
		this.resourceManager = resourceManager;
		this.resourcePath = resourcePath;
	}

	private InputStream loadStream() {
		try {
			return resourceManager.getResource(resourcePath);
		} catch (Exception exception) {
			exception.printStackTrace();
			// Any exception yields null, so callers must check for null before reading.
			return null;
		}
	}

	@Override
	public final Object compute() {
		return loadStream();
	}
}
