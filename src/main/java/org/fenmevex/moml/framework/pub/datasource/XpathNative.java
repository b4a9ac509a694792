package org.fenmevex.moml.framework.pub.datasource;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * XPath over the data sources (was native). Callers hold DataSourceManager.syncObj.
 */
public class XpathNative {
	private static final String ISSUE = "Data sources, XPath and the list controls";

	public XpathNative() {
	}

	public String getValue(MOMLContext momlContext, String xmlText, String xpath) {
		throw new UnsupportedOperationException(ISSUE);
	}

	public void xpathSaveDataSource(String ctxId, String dsId, int rowIndex) {
		throw new UnsupportedOperationException(ISSUE);
	}

	public String xpathEvaluate(String ctxId, String xpath) {
		throw new UnsupportedOperationException(ISSUE);
	}

	public int xpathNodeCount(String ctxId, String xpath) {
		throw new UnsupportedOperationException(ISSUE);
	}

	public int xpathNodePosition(String ctxId) {
		throw new UnsupportedOperationException(ISSUE);
	}

	public String xpathNodeStr(String ctxId, String xpath) {
		throw new UnsupportedOperationException(ISSUE);
	}

	public String xpathEvaluateEx(String ctxId, String managerId, String dsName, String xpath) {
		throw new UnsupportedOperationException(ISSUE);
	}

	public String xpathNodeStrEx(String ctxId, String managerId, String dsName, String xpath) {
		throw new UnsupportedOperationException(ISSUE);
	}
}
