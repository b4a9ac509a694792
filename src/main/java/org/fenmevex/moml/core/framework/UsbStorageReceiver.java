/*
 * Receives the USB mass-storage broadcasts for a UsbStorageMonitor, records the new state, and
 * posts the monitor's script callback when one is set.
 */
package org.fenmevex.moml.core.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

final class UsbStorageReceiver extends BroadcastReceiver {

    UsbStorageMonitor owner;

    UsbStorageReceiver(UsbStorageMonitor owner) {
        this.owner = owner;
    }   
    
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Any other action leaves the state unchanged, though the callback below is still posted.
        final String action = intent.getAction();
        if (Intent.ACTION_UMS_CONNECTED.equals(action)) {
        	owner.connectionState = "connected";
        } else if (Intent.ACTION_UMS_DISCONNECTED.equals(action)) {
            owner.connectionState = "disconnected";
        }
        
        // Run the script callback through a Handler
        if (owner.callbackName != null) {
           // The Handler binds to the receiving thread's looper, and a zero delay runs the
           // callback after onReceive returns.
           new Handler().postDelayed(new UsbStorageCallbackTask(this), 0);
        }       
   }

}
