package org.fenmevex.moml.framework.pub.object.device;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.ContactProvider;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * Script-facing "device.contact" object; the number of contacts and their XML, all or those with
 * one display name, through ContactProvider.
 */
public class MOMLContactDevice extends BaseObject {
	public final static String CLASS_NAME = "org.fenmevex.moml.framework.pub.object.device.MOMLContactDevice";
	
	public static ObjectApiInfo objApiInfo;
	
	private ContactProvider contactProvider;
	
	public MOMLContactDevice(MOMLContext momlContext) {
		super(momlContext);
		
		contactProvider = new ContactProvider(getWindowContext());
	}
	
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			// Built on first call and cached in the static field, so all instances share one API
			// description.
			objApiInfo = ObjectApiInfo.createObjectApiInfo("device.contact", "1.1.0.dev", "1.1.0", "", MOMLContactDevice.class.getSuperclass());
			// The number after null matches the Java parameter count: count() takes none,
			// list(String) takes one. A null second argument keeps the script name as the Java
			// method name.
			objApiInfo.registerMethod("count", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("list", null, 1, "1.1.0.dev", "1.1.0", "");
		}
		return objApiInfo;
	}
	
	@Override
	public String getDefaultName() {
		return "device.contact";
	}
	
	public int count() {
		return contactProvider.getContactCount();
	}
	
	/**
	 * An empty name lists every contact; null when there are none.
	 */
	public String list(String displayName) {
		return contactProvider.getContactsJson(displayName);
	}
}
