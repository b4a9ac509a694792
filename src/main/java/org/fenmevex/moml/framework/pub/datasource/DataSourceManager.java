/*
 * Wraps the native data source operations for one MOMLContext, and runs each registration,
 * removal, size query and item load under the static lock syncObj, so all instances and the fetch
 * thread are serialized. Each instance gets its own numeric id from a static counter. Items are
 * registered natively and also recorded in a local list. loadAllDataSource shows a lock screen and
 * starts a DataSourceFetchTask for this manager on a thread named "dataSource".
 */
package org.fenmevex.moml.framework.pub.datasource;

import java.util.ArrayList;

import org.fenmevex.moml.core.framework.DataSourceFetchTask;
import org.fenmevex.moml.core.framework.DataSourceItem;
import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.DownLoadNativeListener;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;

public class DataSourceManager extends DataSourceNative
{
	private MOMLContext momlContext;
	public String managerId;
	/**
	 * Shared by all instances and only incremented under syncObj, so each manager gets a distinct
	 * id; for example, the third manager built gets "3".
	 */
	private static int managerCount = 0;
	
	/**
	 * XpathManager uses this same object as its lock, so xpath queries cannot interleave with data
	 * source changes.
	 */
	public static Object syncObj = new Object();

	/**
	 * Set by loadAllDataSource just before the fetch thread starts.
	 */
	public DownLoadNativeListener downLoadListener;
	
	public DataSourceManager(MOMLContext context)
	{
		synchronized(syncObj)
		{
			this.momlContext = context;
			managerCount++;
			managerId = managerCount + "";
		}
	}
	
	//DataSource를 읽어들여 추가함.
	public static void addDataSource(MOMLContext momlContext, CallContext callContext, String target, String key, String path, String data)
	{
		synchronized(syncObj)
		{
			ScriptEvaluator evaluator = new ScriptEvaluator(momlContext, callContext);
			// The content is loaded while the lock is held, then passed to the native call as
			// rawData alongside the caller's data string.
			String rawData = evaluator.loadContent(key, path);
			addDataSource(momlContext.getId(), momlContext, target, key, path, data, rawData);
		}
	}
	
	//DataSource 제거
	public static void removeDataSource(String mObj, String target)
	{
		// A null target returns without taking the lock.
		if(target == null) return;

		synchronized(syncObj)
		{
			DataSourceNative.removeDataSource(mObj, target);
		}
	}

	public static int getDataSourceNodeSize(String target, String xpath)
	{
		// A null xpath counts as zero nodes, with no native call.
		if(xpath==null) return 0;

		synchronized(syncObj)
		{
			return dataSourceItemNodeSize(target, xpath);
		}
	}
	
	@Override
	public void removeDataSourceManager(String target, String path)
	{
		// A null path is ignored before the lock is taken.
		if(path == null) return;
		
		synchronized(syncObj)
		{
			super.removeDataSourceManager(target, path);
		}
	}
	
	/**
	 * Keeps every item passed to addDataSourceItem, in call order, next to the native
	 * registration.
	 */
	public ArrayList dataSourceItems = new ArrayList();
	

	public void addDataSourceItem(String target, String key, String path, String data)
	{
		synchronized(syncObj)
		{
			// Registers natively first, with "/" as the last argument, and then records the item
			// locally, all inside one critical section.
			super.addDataSourceItem(momlContext.getId(), momlContext, target, key, path, data, "/");
			dataSourceItems.add(new DataSourceItem(key, path, data));
		}
	}

	public void addDataSourceManager() {
		synchronized(syncObj)
		{
			// Registers this manager under the context id and its own managerId, the pair
			// XpathManager passes for the Ex queries.
			super.addDataSourceManager(momlContext.getId(), managerId);
		}
	}	
	
	public void loadAllDataSource(MOMLUIContainer container, DownLoadNativeListener listener)
	{
		this.downLoadListener = listener;
		// The lock screen is shown on the calling thread before the fetch thread starts.
		momlContext.getApplicationInfo().showProgressLockScreen("dataSource");
		Thread fetchThread = new Thread(new DataSourceFetchTask(this).setContainer(container));
		fetchThread.setName("dataSource");
		fetchThread.start();	
	}
	
	/**
	 * Static accessor for the private context field.
	 */
	public static MOMLContext getMomlContext(DataSourceManager manager)
	{
		return manager.momlContext;
	}
	
	/**
	 * Entry for the fetch thread, which hands each loaded item over under syncObj.
	 */
	public static void invokeLoadDataSourceItem(DataSourceManager manager, String ctxId, MOMLContext context, String managerId, String itemId, String content)
	{
		synchronized(syncObj)
		{
			manager.loadDataSourceItem(ctxId, context, managerId, itemId, content);
		}
	}
	
}
