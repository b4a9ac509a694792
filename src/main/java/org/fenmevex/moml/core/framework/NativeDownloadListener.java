/*
 * Receives the data sources downloaded for a UI container and draws the container with them when
 * it still belongs to a view. It then reports through an optional ResultCallback whether drawing
 * happened.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.DownLoadNativeListener;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;

final class NativeDownloadListener implements DownLoadNativeListener {
	NativeDownloadListener(final MOMLContext momlContext,
			final ResultCallback callback) {
		this.momlContext = momlContext;
		this.callback = callback;
	}

	@Override
	public final void downloadedDataSourcesNative(
		final MOMLUIContainer container,
		final DataSourceManager dataSourceManager
	)
	{
		boolean result;
		// A container that is neither the view's root nor attached to a parent is not drawn and is
		// reported as false.
		if ((momlContext.getMomlView().getRootContainer() == container)
				|| (container.getParentContainer() != null)) {
			container.drawUI(dataSourceManager);
			result = true;
		} else {
			result = false;
		}
		if (callback != null)
			callback.onResult(result);
	}

	private final ResultCallback callback;
	private final MOMLContext momlContext;
}
