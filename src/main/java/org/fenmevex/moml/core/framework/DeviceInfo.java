/*
 * Keeps per-device display attributes read from an XML resource bundled with the app and answers
 * lookups by device model. The constructor loads everything at once: it asks a ScriptEvaluator for
 * the element list of the device file, walks the root element's DEVICE children and stores each
 * child's attribute map under its "model" value. The getters then read single attributes from that
 * map and return null when the model or attribute is absent.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

public final class DeviceInfo {

	private static String EMBED_PREFIX = "embed:/";
	private static String DEVICE_INFO_PATH = "org_fenmevex_moml_framework/device/deviceInfo.xml";
	/**
	 * Maps a model string to that device's attribute map, with the "model" entry itself removed.
	 */
	private HashMap devices;
	private MOMLContext context;
	
	public DeviceInfo(MOMLContext context) {
		this.context = context;
		this.devices = new HashMap();
		// Loading runs in the constructor, so the context must already be able to provide its
		// view's root container when this object is built.
		loadDeviceInfo();
	}

	/**
	 * Returns null both for an unknown device and for a known device lacking the attribute, so
	 * callers cannot tell the two cases apart.
	 */
	private String getDeviceAttr(String deviceID, String attrID) {
		HashMap attr_map = (HashMap)this.devices.get(deviceID);
		if (attr_map == null)
			return null;

		return (String)attr_map.get(attrID);
	}

	public final String getScreenSize(String deviceID) {
		return getDeviceAttr(deviceID, "screenSize");
	}

	public final String getOrientationEffect(String deviceID) {
		return getDeviceAttr(deviceID, "orientationChangedEffect");
	}

	public final String getDpiType(String deviceID) {
		return getDeviceAttr(deviceID, "dpiType");
	}

	private void loadDeviceInfo() {
		Object tree_object = null;
		CallContext call_context = new CallContext(this.context.getMomlView().getRootContainer());
		ScriptEvaluator evaluator = new ScriptEvaluator(this.context, call_context);
		tree_object = evaluator.loadList(EMBED_PREFIX, DEVICE_INFO_PATH);
		ScriptEvaluator.doNothing();
		
		// A null result from the loader leaves the map empty, so every getter returns null.
		if (tree_object == null)
			return;
		
		ArrayList<?> root_children = (ArrayList<?>)tree_object;
		Object root_object = root_children.get(0);
		if (root_object == null)
			return;
		
		MOMLElement root_element = (MOMLElement)root_object;
		ArrayList<?> child_elements = root_element.getChilds();
		MOMLElement child;
		for (Iterator<?> iter = child_elements.iterator(); iter.hasNext();) {
			child = (MOMLElement)iter.next();
			// Children with any other element name are skipped.
			if (child.getName().equals("DEVICE") == false)
				continue;
			
			String deviceID = child.getAttrValue("model");
			// Removing "model" before storing means the stored map holds only the remaining
			// attributes; a later DEVICE with the same model replaces the earlier entry.
			child.getAttributes().remove("model");
			this.devices.put(deviceID, child.getAttributes());
		}
		
	}
}
