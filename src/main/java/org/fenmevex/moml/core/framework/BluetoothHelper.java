/*
 * Wraps the default BluetoothAdapter for scripts. Each method that needs the adapter looks it up
 * lazily, and the methods return fixed text when there is no adapter or nothing is paired.
 * startDiscovery() starts a scan, registers BluetoothDiscoveryReceiver for ACTION_FOUND and sets
 * BluetoothKeyListener on the view. The receiver writes foundDevice and runs the callback from
 * setCallback, while the key listener unregisters the receiver on Back. The discovering flag,
 * shared with that listener, records whether the receiver is registered.
 */
package org.fenmevex.moml.core.framework;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.view.View;

import java.util.Set;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

public final class BluetoothHelper {
	public BluetoothHelper(MOMLContext context) {
		this.context = context;
	}
	
	/**
	 * Name and address of the last found device, joined by a newline, or null; written by the
	 * discovery receiver.
	 */
	String foundDevice = null;
	
	String callbackName = null;
	CallContext callContext;
	MOMLContext context = null;
	BluetoothAdapter adapter = null;
	
	boolean discovering = false;
	private View.OnKeyListener keyListener = new BluetoothKeyListener(this);

	BroadcastReceiver discoveryReceiver = new BluetoothDiscoveryReceiver(this);

	private void initAdapter() {
		adapter = BluetoothAdapter.getDefaultAdapter();
	}

	public final String getState(){
		if(adapter == null) initAdapter();
		if(adapter == null || !adapter.isEnabled()) {
			return "not enable";
		}
		
		return "enable";
	}

	public final void setCallback(CallContext callContext, String name) {
		this.callContext = callContext;
		callbackName = name;
	}
	public final String getDeviceName(){
		if(adapter == null) initAdapter();
		if(adapter == null) return "Not Exist";
		
		return adapter.getName();
	}
	
	public final String getPairedDevice(){
		if(adapter == null) initAdapter();
		if(adapter != null) {
			Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
			if(pairedDevices.size() > 0) {
				// Returns only the first device the set yields, as the name, a newline, then the
				// address.
				for(BluetoothDevice device : pairedDevices) {
					return device.getName() + "\n" + device.getAddress();
				}
			}
		}
		return "not pairing";
	}
	
	public final void startDiscovery(){
		if(adapter == null) initAdapter();
		// adapter.startDiscovery() is evaluated before !discovering, so a repeat call still starts
		// a scan but does not register the receiver twice.
		if(adapter != null && adapter.isEnabled() && adapter.startDiscovery() && !discovering) {
			discovering = true;
			context.getMomlView().setOnKeyListener(keyListener);
			
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
	        // Register the BroadcastReceiver
			context.getMomlView().getContext().registerReceiver(discoveryReceiver, filter);
		}
	}
	
	public final String getFoundDevice(){
		return foundDevice;
	}
}
