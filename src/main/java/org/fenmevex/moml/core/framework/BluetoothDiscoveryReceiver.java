package org.fenmevex.moml.core.framework;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BluetoothDiscoveryReceiver extends BroadcastReceiver {
	BluetoothDiscoveryReceiver(BluetoothHelper owner) {
		super();
		this.owner = owner;
	}
	
	private BluetoothHelper owner;

	/**
	 * Clears the last result first, so any action other than ACTION_FOUND leaves foundDevice null
	 * when the callback runs.
	 */
	public final void onReceive(Context context, Intent intent) {
         owner.foundDevice = null;
        String action = intent.getAction();
        // When discovery finds a device
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            // Get the BluetoothDevice object from the Intent
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Keep the name and address of the found device
            owner.foundDevice = device.getName() + "\n" + device.getAddress();
        }
        // The callback fires for every broadcast received, not only when a device is found.
        if (owner.callbackName != null) {
        	owner.context.getFuncManager().functionExecute(owner.callContext, owner.callbackName);
        }
        
    }
}
