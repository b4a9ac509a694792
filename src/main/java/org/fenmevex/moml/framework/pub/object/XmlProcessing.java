/*
 * Script object "xmlProcessing" with one registered method, groupByOrder, which takes four script
 * arguments. Each call builds a new XmlProcessingManager on this object's context and forwards to
 * it, so no state is kept between calls.
 */
package org.fenmevex.moml.framework.pub.object;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.datasource.XmlProcessingManager;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class XmlProcessing extends BaseObject {
	public static final String OBJ_NAME = "xmlProcessing";
	public static final String CLASS_NAME = "org.fenmevex.moml.framework.pub.object.XmlProcessing";
	public static ObjectApiInfo objApiInfo;
	
	public XmlProcessing(MOMLContext mc) {
		super(mc);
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
			objApiInfo = ObjectApiInfo.createObjectApiInfo(OBJ_NAME, "1.0.4", "1.0.4", "", XmlProcessing.class.getSuperclass());
			// The count of 4 matches groupTag, orderTag, orderType and xml, which follow
			// CallContext.
			objApiInfo.registerMethod("groupByOrder", "groupByOrder", true, 4, "1.0.4", "1.0.4", "");
		}
		return objApiInfo;
	}
	
	/**
	 * orderType and orderTag pass through unchanged, so how the ordering is done is decided by the
	 * manager.
	 */
	public String groupByOrder(CallContext callcontext, String groupTag, String orderTag, int orderType, String xml)
	{
		XmlProcessingManager manager = new XmlProcessingManager(getMomlContext());
		// The manager reads (path, idField, order, xpath): the XML goes first and the group tag last,
		// the other way round from the script's order.
		return manager.groupByOrder(callcontext, xml, orderTag, orderType, groupTag);
	}
}
