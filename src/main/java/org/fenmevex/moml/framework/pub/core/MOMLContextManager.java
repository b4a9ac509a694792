/*
 * Keeps a process-wide registry of MOMLContext objects keyed by id, the Activity registered for
 * each context, and a list of contexts marked destroyed. Contexts are found either by id or by
 * scanning for the one whose getMomlView is a given view. registerActivity and unregisterActivity
 * use that scan, so a context must be put under an id before its activity can be registered.
 * getInstance creates the single instance lazily on first call.
 */
package org.fenmevex.moml.framework.pub.core;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MOMLContextManager {
	private HashMap contextsById = new HashMap(); 
	/**
	 * Keyed by the MOMLContext object itself, not by its id.
	 */
	private HashMap activitiesByContext = new HashMap(); 
	
	/**
	 * Filled by setDestroyedContext; nothing here removes entries, and clearMomlContext leaves
	 * this list as it is.
	 */
	private ArrayList destroyedContexts = new ArrayList();
	
	private static MOMLContextManager instance = null;
	
	public static MOMLContextManager getInstance() {
		if (instance == null) {
			instance = new MOMLContextManager();
		}
		
		return instance;
	}
	
	private MOMLContextManager() {
		
	}
	
	public int getSize() {
		return contextsById.size();
	}
	
	public void clearMomlContext() {
		// Clears only the id map; activity registrations and the destroyed list stay.
		contextsById.clear();
	}
	
	public boolean isDestroyedContext(MOMLContext context) {
		return destroyedContexts.indexOf(context) >= 0;
	}
	
	/**
	 * Linear scan comparing views by identity; returns the first match in map iteration order, or
	 * null.
	 */
	public MOMLContext findMomlContext(MOMLView momlView) {
		Iterator iter = contextsById.values().iterator();
		
		MOMLContext context;
		
		while (iter.hasNext()) {
			context = (MOMLContext) iter.next();
			if (context.getMomlView() == momlView) {
				return context;
			}
		}
		
		return null;
	}
	
	public MOMLContext getMomlContext(String momlId) {
		return (MOMLContext) contextsById.get(momlId);
	}
	
	public void putMomlContext(String momlId, MOMLContext context) {
		contextsById.put(momlId, context);
	}
	
	public MOMLContext removeMomlContext(String momlId) {		
		return (MOMLContext) contextsById.remove(momlId);
	}
	
	public void setDestroyedContext(MOMLContext context) {
		destroyedContexts.add(context);
	}
	
	/**
	 * If the view's own Android context is an Activity, it takes precedence over the registered
	 * one; the registry is used only otherwise.
	 */
	public Activity getActivity(MOMLView momlView) {
		MOMLContext context = MOMLContextManager.getInstance().findMomlContext(momlView);
		Activity activity = null;
		
		if (context != null) {
			activity = (Activity) activitiesByContext.get(context);
		}
		
		Context tempContext = momlView.getContext();
		
		if (tempContext instanceof Activity) {
			activity = (Activity) tempContext;
		}
		
		return activity;
	}
	
	/**
	 * Returns a new list, so changing it does not touch the registry.
	 */
	public ArrayList getMomlContextList() {
		ArrayList contexts = new ArrayList();
		
		Set set = contextsById.entrySet();
		Iterator i = set.iterator();

		Map.Entry me = null;
		MOMLContext context = null;
		
		while (i.hasNext()) {
			me = (Map.Entry) i.next();
			context = (MOMLContext) me.getValue();

			contexts.add(context);
		}
	
		return contexts;
	}
	
	/**
	 * Does nothing if no registered context holds this view.
	 */
	public void registerActivity(MOMLView momlView, Activity activity) {
		MOMLContext context = MOMLContextManager.getInstance().findMomlContext(momlView);
		
		if (context != null) {
			activitiesByContext.put(context, activity);
		}
	}
	
	public void unregisterActivity(MOMLView momlView) {
		if (momlView == null) {
			return;
		}
		
		MOMLContext context = MOMLContextManager.getInstance().findMomlContext(momlView);
		
		if (context != null) {
			activitiesByContext.remove(context);
		}
	}
}
