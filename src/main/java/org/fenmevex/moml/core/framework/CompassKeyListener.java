/*
 * On Back, unregisters the owner's orientation listener, clearing the flag first, but only when
 * the manager exists and listening is true. It returns false, so the view still handles the key.
 */
package org.fenmevex.moml.core.framework;

import android.view.KeyEvent;
import android.view.View;

final class CompassKeyListener implements View.OnKeyListener {
	CompassKeyListener(CompassSensor owner) {
		this.owner = owner;
	}
	
	private CompassSensor owner;
	public boolean onKey(View view, int keyCode, KeyEvent event) {
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		if(owner.sensorManager != null && owner.listener != null && owner.listening == true) {
    			owner.listening = false;
    			owner.sensorManager.unregisterListener(owner.listener);
    		}
    	}
    	return false;
	}

}
