/*
 * Wraps a DownLoadNativeListener so that its callback runs through the context's mainUIHandler
 * instead of on the calling thread.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.DownLoadNativeListener;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;

public final class MainThreadDownloadListener implements DownLoadNativeListener {

    private final DownLoadNativeListener listener;
    private final MOMLContext momlContext;

    public MainThreadDownloadListener(MOMLContext momlContext, DownLoadNativeListener listener) {
        this.momlContext = momlContext;
        this.listener = listener;
    }

    @Override
    public final void downloadedDataSourcesNative(final MOMLUIContainer container, final DataSourceManager dataSourceManager) {
        // A new task per call keeps the arguments of overlapping calls apart.
        momlContext.mainUIHandler.post(new DownloadCallbackTask(this.listener).setArguments(container, dataSourceManager));
    }
}
