/*
 * Handles result messages on the handler's thread. Code 34, the end of resource processing, clears
 * the manager's updating flag and notifies its listener, then signals the progress screen if one
 * is showing; code 21 does nothing.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Message;

final class AppEventHandler extends Handler {
	private ResFileManager manager;
	
	AppEventHandler(ResFileManager a) {
		this.manager = a;
	}
	
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 21:
			return;
		case 33:
			String string = (String)msg.obj;
			break;
		// 34: all resources have been processed
		case 34:
			// The updating flag is cleared only when a listener is registered; without one it
			// stays as it was.
			if (manager.listener != null) { 
				manager.setIsUpdating(false);
				
				manager.listener.onUpdateFinished();
			}
			if ((ProgressActivity) ProgressActivity.getActivityContext() != null)
				ProgressActivity.getHandler().sendEmptyMessage(110);
			break;
		}
	}
}
