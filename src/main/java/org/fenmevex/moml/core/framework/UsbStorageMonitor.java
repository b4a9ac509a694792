/*
 * Tracks USB mass-storage connection state for scripts. The first getConnectionState registers a
 * UsbStorageReceiver, which writes connectionState and may post the script callback. The state
 * reads as an empty string until a connect or disconnect broadcast arrives. A callback set with
 * setCallback fires only after the receiver is registered.
 */
package org.fenmevex.moml.core.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

public final class UsbStorageMonitor {
	 MOMLContext momlContext = null;
	 private Context context;  
	 private BroadcastReceiver receiver;
	 /**
	  * Written by UsbStorageReceiver: connected, disconnected, or empty before any broadcast.
	  */
	 String connectionState = "";
     CallContext callContext;
     String callbackName;

	public UsbStorageMonitor(Context context,MOMLContext momlContext) {      
        this.context = context;
        this.momlContext = momlContext;
    }

	private void registerReceiver() {
		// The null check keeps a single receiver registered per monitor.
		if (receiver == null) {
			receiver = new UsbStorageReceiver(this);
			IntentFilter intent = new IntentFilter();
			intent.addAction(Intent.ACTION_UMS_CONNECTED);
	        intent.addAction(Intent.ACTION_UMS_DISCONNECTED);
	        context.registerReceiver(receiver, intent);
		}
	}   
	
	public final String getConnectionState() {
		registerReceiver();
		return connectionState;
	}	
	    
    public final void setCallback(final CallContext contextArg, final String callbackArg) {
        callContext = contextArg;
        callbackName = callbackArg;
    }
}
