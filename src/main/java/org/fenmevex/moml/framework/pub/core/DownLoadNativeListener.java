package org.fenmevex.moml.framework.pub.core;

import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;

/** Told when a container's document and its data sources have been loaded. */
public interface DownLoadNativeListener {
	/**
	 * dataSourceManager holds the data sources that were loaded for this container.
	 */
	void downloadedDataSourcesNative(MOMLUIContainer container, DataSourceManager dataSourceManager);
}
