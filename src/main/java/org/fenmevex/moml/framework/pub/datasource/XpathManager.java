/*
 * Runs every native xpath call under the lock DataSourceManager uses, and returns a default for a
 * null xpath (null for strings, 0 for counts) instead of calling native code. The Ex variants find
 * the DataSourceManager through the "container" view of the call context, shorten the object name
 * to the part after its last dot, and address the native side by context id plus manager id.
 */
package org.fenmevex.moml.framework.pub.datasource;

import org.fenmevex.moml.core.framework.MOMLUIManager;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

public class XpathManager extends XpathNative
{
	/**
	 * Same object as DataSourceManager.syncObj, so xpath reads and data source loads exclude each
	 * other.
	 */
	private static Object syncLock = DataSourceManager.syncObj;

	private static DataSourceManager getDataSourceManager(MOMLContext momlContext, CallContext callContext)
	{
		synchronized(syncLock)
		{
			momlContext.getUIManager();
			MOMLUIFrameLayout container = MOMLUIManager.findViewInContext(callContext, "container", false);
		
			// Returns null when no container view is found or the view is not a MOMLUIContainer.
			if(container == null || !(container instanceof MOMLUIContainer))
				return null;
		
			DataSourceManager dataSourceNativeList = ((MOMLUIContainer)container).getDataSourceNativeList();
			return dataSourceNativeList;
		}
	}

	@Override
	public String getValue(MOMLContext appInfo, String xpathObj, String xpath)
	{
		synchronized(syncLock)
		{
			if(xpath!=null)
				return super.getValue(appInfo, xpathObj, xpath);

			return null;
		}
	}		
	
	@Override
	public String xpathEvaluate(String xpathObj, String xpath)
	{
		synchronized(syncLock)
		{
			if(xpath!=null)
				return super.xpathEvaluate(xpathObj, xpath);

			return null;
		}
	}
	
	public String xpathEvaluateEx(MOMLContext appInfo, CallContext callContext, String xpathObj, String xpath)
	{
		synchronized(syncLock)
		{
			// Taking syncLock again inside getDataSourceManager is allowed because Java monitors
			// are reentrant.
			DataSourceManager dataSourceManager = getDataSourceManager(appInfo, callContext);
			
			if(dataSourceManager == null)
			{
				// With no manager this returns an empty string, whereas xpathNodeStrEx returns
				// null.
				return "";
			}
			
			// For example, "page.ds.items" becomes "items", while a name with no dot is left
			// unchanged.
			int dotLastIndex = xpathObj.lastIndexOf(".");
			if(dotLastIndex != -1)
			{
				xpathObj = xpathObj.substring(dotLastIndex+1);
			}

			return super.xpathEvaluateEx(appInfo.getId(), dataSourceManager.managerId, xpathObj, xpath);
		}
	}	
		
	/**
	 * Get a Nodeset Count
	 */
	@Override
	public int xpathNodeCount(String xpathObj, String xpath)
	{
		synchronized(syncLock)
		{
			if(xpath!=null)
				return super.xpathNodeCount(xpathObj, xpath);

			// A null xpath gives a count of 0.
			return 0;
		}
	}
	
	/**
	 * Get a Node Position
	 */
	@Override
	public int xpathNodePosition(String xpathObjKey)
	{
		synchronized(syncLock)
		{
			// Unlike the other queries, there is no null check; the key goes straight to the
			// native call.
			return super.xpathNodePosition(xpathObjKey);
		}
	}

	/**
	 * Get a node string value
	 */
	@Override
	public String xpathNodeStr(String xpathObjKey, String xpath)
	{
		synchronized(syncLock)
		{
			if(xpath!=null)
				return super.xpathNodeStr(xpathObjKey, xpath);
			
			return null;
		}
	}

	public String xpathNodeStrEx(MOMLContext appInfo, CallContext callContext, String xpathObj, String xpath)
	{
		synchronized(syncLock)
		{
			DataSourceManager dataSourceManager = getDataSourceManager(appInfo, callContext);
			
			if(dataSourceManager == null)
			{
				return null;
			}
			
			int dotLastIndex = xpathObj.lastIndexOf(".");
			if(dotLastIndex != -1)
			{
				xpathObj = xpathObj.substring(dotLastIndex+1);
			}
			
			// Uses the same addressing as xpathEvaluateEx: the context id and the managerId found
			// from the container.
			return super.xpathNodeStrEx(appInfo.getId(), dataSourceManager.managerId, xpathObj, xpath);
		}
	}
	
	@Override
	public void xpathSaveDataSource(String xpathObjKey, String xpath, int mode)
	{
		synchronized(syncLock)
		{
			// mode is passed through unchanged, under the shared lock.
			super.xpathSaveDataSource(xpathObjKey, xpath, mode);
		}
	}
}
