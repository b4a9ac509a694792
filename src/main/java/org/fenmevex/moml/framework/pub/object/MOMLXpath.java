/*
 * Script object "xpath" that runs XPath queries for its MOML context. getObjectApiInfo registers
 * the script-visible names once, each mapped to a Java method and an argument count. Every call
 * builds a fresh XpathManager and passes it either the context id captured at construction
 * (evaluate, count, position, xmlData) or the whole context plus a caller-given context string
 * (the Ex forms). getNode is a separate helper built on the JDK XPath API.
 */
package org.fenmevex.moml.framework.pub.object;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.datasource.XpathManager;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLXpath extends BaseObject
{
	public static final String OBJ_NAME = "xpath";
	public static final String CLASS_NAME = "org.fenmevex.moml.framework.pub.object.MOMLXpath";
	/**
	 * Shared by all instances and built on the first call to getObjectApiInfo.
	 */
	public static ObjectApiInfo objApiInfo;
	
	/**
	 * Captured once, so every query from this object targets the same context id.
	 */
	private final String contextId;
	
	public MOMLXpath(MOMLContext mc)
	{
		super(mc);
		
		contextId = getMomlContext().getId();
	}
	
	@Override
	public String getDefaultName()
	{
		return OBJ_NAME;
	}
	
	public static ObjectApiInfo getObjectApiInfo()
	{
		if(objApiInfo == null)
		{
			objApiInfo = ObjectApiInfo.createObjectApiInfo(OBJ_NAME, "1.0.2", "1.0.2", "", MOMLXpath.class.getSuperclass());
			// The number after the flag is how many script arguments follow CallContext: evaluate
			// 1, position 0, count 1, evaluateEx 2.
			objApiInfo.registerMethod("evaluate", "getEvaluate", true, 1, "1.0.2", "1.0.2", "");
			objApiInfo.registerMethod("position", "getPosition", true, 0, "1.0.2", "1.0.2", "");
			objApiInfo.registerMethod("count", "getCount", true, 1, "1.0.2", "1.0.2", "");
			objApiInfo.registerMethod("evaluateEx", "getEvaluateEx", true, 2, "1.0.2", "1.0.2", "");
			objApiInfo.registerMethod("xmlData", null, true, 1, "1.0.2", "1.0.2", "");
			objApiInfo.registerMethod("xmlDataEx", null, true, 2, "1.0.2", "1.0.2", "");
		}
		return objApiInfo;
	}
	
	public int getCount(CallContext callContext, String path)
	{
		return new XpathManager().xpathNodeCount(contextId, path);
	}
	
	public String getEvaluate(CallContext callContext, String path)
	{
		String result = new XpathManager().xpathEvaluate(contextId, path);
		
		// A null from the manager becomes an empty string, so scripts never receive null here.
		if(result != null)
			return result;
		
		return "";
	}
	
	public String getEvaluateEx(CallContext callContext, String cxt, String path)
	{
		// A cxt starting with "<" is handled as inline XML text and queried directly; anything
		// else goes to xpathEvaluateEx. cxt must not be null.
		if(cxt.startsWith("<"))
		{
			return new XpathManager().getValue(getMomlContext(), cxt, path);			
		}
		else
		{
			String result = new XpathManager().xpathEvaluateEx(getMomlContext(), callContext, cxt, path);
			if(result != null)
				return result;
		}
		
		return "";
	}
	
	public Object getNode(Object root, String nodePath)
	{
		XPath xPath = XPathFactory.newInstance().newXPath();
		
		Object ret = null;
		
		try
		{
			// Returns the first matching node. A bad expression is logged and leaves ret null.
			ret = xPath.evaluate(nodePath, root, XPathConstants.NODE);
		}
		catch(XPathExpressionException e)
		{
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public int getPosition(CallContext callContext)
	{
		return new XpathManager().xpathNodePosition(contextId);
	}
	
	/**
	 * Unlike getEvaluate, the manager's result is returned as is, with no null-to-empty mapping.
	 */
	public String xmlData(CallContext callContext, String nodePath)
	{
		return new XpathManager().xpathNodeStr(contextId, nodePath);
	}
	
	public String xmlDataEx(CallContext callContext, String cxt, String nodePath)
	{
		return new XpathManager().xpathNodeStrEx(getMomlContext(), callContext, cxt, nodePath);
	}
}
