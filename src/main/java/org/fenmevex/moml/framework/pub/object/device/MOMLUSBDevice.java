/*
 * Two script methods: state, with no arguments, and updateFunction, which takes the caller's
 * CallContext plus a callback name. Both forward to the monitor.
 */
package org.fenmevex.moml.framework.pub.object.device;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.UsbStorageMonitor;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * Script-facing "device.usb" object; the USB mass-storage state and its update function, through
 * a UsbStorageMonitor on the window.
 */
public class MOMLUSBDevice extends BaseObject {
	public final static String CLASS_NAME = "org.fenmevex.moml.framework.pub.object.device.MOMLUSBDevice";
	
	public static ObjectApiInfo objApiInfo;
	
	private UsbStorageMonitor usbMonitor;
	
	public MOMLUSBDevice(MOMLContext momlContext) {
		super(momlContext);
		
		// Unlike most device objects here, the monitor gets both the window context and the
		// MOMLContext, in that order.
		usbMonitor = new UsbStorageMonitor(getWindowContext(), momlContext);
	}
	
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("device.usb", "1.1.0.dev", "1.1.0", "", MOMLUSBDevice.class.getSuperclass());
			// The true flag marks updateFunction, whose CallContext comes ahead of its one script
			// argument.
			objApiInfo.registerMethod("updateFunction", null, true, 1, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("state", null, 0, "1.1.0.dev", "1.1.0", "");
		}
		return objApiInfo;
	}
	
	@Override
	public String getDefaultName() {
		return "device.usb";
	}
	
	/**
	 * "connected", "disconnected", or "" before the first broadcast after the first call.
	 */
	public String state() {
		return usbMonitor.getConnectionState();
	}
	
	public void updateFunction(CallContext context, String callbackName) {
		// Hands the caller's context and function name to the monitor unchanged.
		usbMonitor.setCallback(context, callbackName);
	}
}
