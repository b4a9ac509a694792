package org.fenmevex.moml.framework.pub.datasource;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * Data-source store (was native): per-control sources keyed by (ctxId, dsId) and per-container
 * managers keyed by (ctxId, managerId). Callers hold DataSourceManager.syncObj.
 */
public class DataSourceNative {
	private static final String ISSUE = "Data sources, XPath and the list controls";

	public DataSourceNative() {
	}

	public static void addDataSource(String ctxId, MOMLContext momlContext, String dsId, String basePath, String url, String listXpath, String rawXml) {
		throw new UnsupportedOperationException(ISSUE);
	}

	public static void removeDataSource(String ctxId, String dsId) {
		throw new UnsupportedOperationException(ISSUE);
	}

	public static int dataSourceItemNodeSize(String ctxId, String dsId) {
		throw new UnsupportedOperationException(ISSUE);
	}

	public void addDataSourceManager(String ctxId, String managerId) {
		throw new UnsupportedOperationException(ISSUE);
	}

	public void removeDataSourceManager(String ctxId, String managerId) {
		throw new UnsupportedOperationException(ISSUE);
	}

	public void addDataSourceItem(String ctxId, MOMLContext momlContext, String managerId, String itemId, String basePath, String src, String rootXpath) {
		throw new UnsupportedOperationException(ISSUE);
	}

	protected void loadDataSourceItem(String ctxId, MOMLContext momlContext, String managerId, String itemId, String xmlContent) {
		throw new UnsupportedOperationException(ISSUE);
	}
}
