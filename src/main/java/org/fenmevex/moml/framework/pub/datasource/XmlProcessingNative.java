package org.fenmevex.moml.framework.pub.datasource;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * Groups and sorts XML nodes (was native).
 */
public class XmlProcessingNative {
	public XmlProcessingNative() {
	}

	public String groupByOrder(MOMLContext momlContext, String relPath, String path, String idField, int order, String xpath, String xmlContent) {
		throw new UnsupportedOperationException("Data sources, XPath and the list controls");
	}
}
