/*
 * Keeps event-handler function names per object id, with one ObjectEventManager for each id that
 * has had a listener added. Adding creates that manager on first use, while lookups and removals
 * on an unknown id return false or null or do nothing, without creating one. Map entries are never
 * removed, even when removal leaves an id with no functions.
 */
package org.fenmevex.moml.framework.pub.core;

import java.util.ArrayList;
import java.util.HashMap;

import org.fenmevex.moml.core.framework.ObjectEventManager;

public class ObjectInterfaceEventManager
{
	private HashMap eventsByObject;

	/**
	 * The context argument is not stored.
	 */
	public ObjectInterfaceEventManager(MOMLContext context) {
		eventsByObject = new HashMap();
	}
	
	public void addEventListener(CallContext context, String objectId, String eventName, String func)
	{
		ObjectEventManager eventManager = (ObjectEventManager)eventsByObject.get(objectId);
		if (eventManager == null) {
			eventManager = new ObjectEventManager();
			eventsByObject.put(objectId, eventManager);
		}
		eventManager.addFunction(context, eventName, func);
	}

	public boolean existsObjectEventFunction(String objectId, String eventName, ObjectEventFunction func)
	{
		ObjectEventManager eventManager = (ObjectEventManager)eventsByObject.get(objectId);
		if (eventManager == null) {
			return false;
		}
		return eventManager.containsFunction(eventName, func);
	}

	/**
	 * Returns null rather than an empty list when the id has never had a listener, so callers must
	 * check for null.
	 */
	public ArrayList getCloneFuncNames(String objectId, String eventName) {
		ObjectEventManager eventManager = (ObjectEventManager)eventsByObject.get(objectId);
		if (eventManager != null) {
			return eventManager.getFunctions(eventName);
		}
		return null;
	}

	public boolean listenerExists(String objectId, String eventName)
	{
		ObjectEventManager eventManager = (ObjectEventManager)eventsByObject.get(objectId);
		if (eventManager == null) {
			return false;
		}
		return eventManager.hasFunctions(eventName);
	}
	
	public void removeEventListener(CallContext context, String objectId, String eventName, String func)
	{
		ObjectEventManager eventManager = (ObjectEventManager)eventsByObject.get(objectId);
		if (eventManager != null) {
			eventManager.removeFunction(context, eventName, func);
		}
	}
}
