/*
 * Groups XML content by order: it works out a relative path from the call context, loads the
 * content through a ScriptEvaluator, and hands everything to the native groupByOrder.
 */
package org.fenmevex.moml.framework.pub.datasource;

import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

public class XmlProcessingManager extends XmlProcessingNative
{
	private MOMLContext momlContext;
	public XmlProcessingManager(MOMLContext context)
	{
		this.momlContext = context;
	}
	
	private static String relativePathOf(CallContext cc)
	{
		// Returns null when there is no call context or it has no caller; that null is then used
		// as the load key.
		return cc != null && cc.getCaller() != null ? cc.getRelativePath() : null;
	}
	
	public String groupByOrder(CallContext cc, String path, String idField, int order, String xpath)
	{
		String relativePath = relativePathOf(cc);
		ScriptEvaluator eval = new ScriptEvaluator(momlContext, cc);
		String content = eval.loadContent(relativePath, path);
		return super.groupByOrder(momlContext, relativePath, path, idField, order, xpath, content);
	}
}
