/*
 * On Back, if a scan left the discovery receiver registered, clears discovering and unregisters
 * the receiver; the flag keeps the key's later events from unregistering it again. Returning false
 * leaves the key to normal handling.
 */
package org.fenmevex.moml.core.framework;

import android.view.KeyEvent;
import android.view.View;

final class BluetoothKeyListener implements android.view.View.OnKeyListener {
	BluetoothKeyListener(BluetoothHelper owner) {
		this.owner = owner;
	}
	
	private BluetoothHelper owner;

	public boolean onKey(View view, int keyCode, KeyEvent event) {
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		if(owner.adapter != null && owner.discoveryReceiver != null && owner.discovering) {
    			owner.discovering = false;
    			owner.context.getMomlView().getContext().unregisterReceiver(owner.discoveryReceiver);
    		}
    	}
		return false;
	}
}
