/*
 * Gives scripts Bluetooth adapter information and device discovery through one BluetoothHelper
 * owned by this object. Discovery is split in two: startDiscovery returns nothing, and foundDevice
 * reads what the helper holds. Every method is a single forwarding call.
 */
package org.fenmevex.moml.framework.pub.object.device;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.BluetoothHelper;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * Script-facing "device.bluetooth" object; the adapter state, name, first paired device and
 * discovery, through a BluetoothHelper. The update function runs for each discovery broadcast.
 */
public class MOMLBluetoothDevice extends BaseObject {
	public final static String CLASS_NAME = "org.fenmevex.moml.framework.pub.object.device.MOMLBluetoothDevice";
	
	public static ObjectApiInfo objApiInfo;
	
	/**
	 * Created in the constructor from the context; all six script methods act on it.
	 */
	private BluetoothHelper bluetooth;
	
	public MOMLBluetoothDevice(MOMLContext momlContext) {
		super(momlContext);
		
		bluetooth = new BluetoothHelper(momlContext);
	}
	
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("device.bluetooth", "1.1.0.dev", "1.1.0", "", MOMLBluetoothDevice.class.getSuperclass());
			// Only updateFunction has the true flag and a CallContext parameter; the other five
			// take no script arguments.
			objApiInfo.registerMethod("updateFunction", null, true, 1, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("state", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("name", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("pairedDevice", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("startDiscovery", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("foundDevice", null, 0, "1.1.0.dev", "1.1.0", "");
		}
		return objApiInfo;
	}
	
	@Override
	public String getDefaultName() {
		return "device.bluetooth";
	}
	
	public void updateFunction(CallContext context, String callbackName) {
		bluetooth.setCallback(context, callbackName);
	}
	
	/**
	 * "enable" or "not enable".
	 */
	public String state() {
		return bluetooth.getState();
	}
	
	public String name() {
		return bluetooth.getDeviceName();
	}
	
	/**
	 * Name and address on two lines, or "not pairing".
	 */
	public String pairedDevice() {
		return bluetooth.getPairedDevice();
	}
	
	/**
	 * Returns no result; what discovery reports is read through foundDevice.
	 */
	public void startDiscovery() {
		bluetooth.startDiscovery();
	}
	
	/**
	 * Reads the helper's value directly, since this class keeps no list of its own.
	 */
	public String foundDevice() {
		return bluetooth.getFoundDevice();
	}
}
