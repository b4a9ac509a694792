/*
 * Base for script-visible objects that stores the context and a name. Listener calls go to an
 * EventObject created with the object's name, or to the web layer through the context for callers
 * marked as web view overlays. getObjectApiInfo builds a shared descriptor of the script methods
 * once. momlFireEvent turns script arguments into a dispatched event.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.EventObject;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

public class BaseObject {
	
	/**
	 * No name is set yet, so the EventObject is created with getDefaultName's value.
	 */
	public BaseObject(MOMLContext momlContext) {
		m_momlContext = momlContext;
		m_eventObject = new EventObject(m_momlContext, getName());
	}
	
	/**
	 * Built on the first call and kept in the static objApiInfo; fireEvent is registered to run
	 * momlFireEvent.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo(
					"baseObject",
					"1.0.0",
					"1.0.0",
					"",
					BaseObject.class.getSuperclass());
			
			BaseObject.objApiInfo.registerMethod(
					"addEventListener",
					null,
					true,
					0x2,
					"1.0.7",
					"1.0.7",
					"");
			
			BaseObject.objApiInfo.registerMethod(
					"removeEventListener",
					null,
					true,
					0x2,
					"1.0.7",
					"1.0.7",
					"");
			
			BaseObject.objApiInfo.registerMethod(
					"fireEvent",
					"momlFireEvent",
					0xFFFFFFFF,
					"1.1.7",
					"1.1.7",
					"");
		}
		
		return (objApiInfo);
	}
	
	/**
	 * Only a caller that is an AttributedFrameLayout can add a listener; a null or other caller
	 * registers nothing. An isWebViewOverlay attribute of exactly "true" sends the listener to the
	 * web layer instead of m_eventObject.
	 */
	public void addEventListener(CallContext callContext, String evtType, String evtListener) {
		MOMLUIFrameLayout control = callContext.getCaller();
		
		if (control == null || !(control instanceof AttributedFrameLayout)) {
			return;
		}
		
		String isOverlayproperty = ((AttributedFrameLayout) control).getAttrValue("isWebViewOverlay");
		
		if (isOverlayproperty != null) {
			if (isOverlayproperty.equals("true")) {
				getMomlContext().addEventListenerToWebKit(getName(), evtType, evtListener);
				return;
			}
		}
		
		final EventObject evtObject = m_eventObject;
		
		evtObject.addEventListener(callContext, evtType, evtListener);
	}
	
	public boolean dispatchEvent(String evtType, ArrayList args) {
		return m_eventObject.dispatchEvent(evtType, args);
	}
	
	public String getDefaultName() {
		return "unknown";
	}
	
	public MOMLContext getMomlContext() {
		return m_momlContext;
	}
	
	public final String getName() {
		return m_objectName == null ? getDefaultName() : m_objectName;
	}
	
	public Context getWindowContext() {
		return m_momlContext.getMomlView().getContext();
	}
	
	public void onDestroyObject() {
	}
	
	public void removeEventListener(CallContext callContext, String evtType, String evtListener) {
		// A web view overlay caller's listener is removed from the web layer, where it was added.
		MOMLUIFrameLayout control = callContext.getCaller();
		if (control instanceof AttributedFrameLayout && "true".equals(((AttributedFrameLayout) control).getAttrValue("isWebViewOverlay"))) {
			getMomlContext().removeEventListenerFromWebKit(getName(), evtType, evtListener);
			return;
		}
		m_eventObject.removeEventListener(callContext, evtType, evtListener);
	}
	
	/**
	 * Passing null restores the default name, and the EventObject is renamed to match.
	 */
	public void setName(String name) {
		m_objectName = name;
		m_eventObject.setName(getName());
	}
	
	/**
	 * The first argument is the event name, and the rest become string arguments: ("tap", 3, "x")
	 * dispatches "tap" with ["3", "x"]. No arguments returns null; otherwise it returns an empty
	 * string whatever the dispatch result.
	 */
	public String momlFireEvent(Object... params) {
		if (params.length == 0) {
			return null;
		}
		
		String[] eventPars = new String[params.length - 1];
		for (int i = 1; i < params.length; i++) {
			eventPars[i-1] = params[i].toString();
		}
		
		dispatchEvent(params[0].toString(), new ArrayList<String>(Arrays.asList(eventPars)));
		
		return "";
	}
	
	private EventObject m_eventObject;
	private MOMLContext m_momlContext;
	private String m_objectName;
	
	public static ObjectApiInfo objApiInfo;
	
	public MOMLObject obj;
}
