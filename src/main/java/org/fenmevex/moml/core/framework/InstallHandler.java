/*
 * Routes install-time messages for a ResFileManager. On what=21 it starts allResourceUpdate once
 * msg.obj equals the version file name. On what=1 it runs parseVersionInfo2 with modes 1 and then
 * 0, and on what=-1 it ends the update.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Message;

final class InstallHandler extends Handler {

	private ResFileManager resourceManager;
	
	InstallHandler(ResFileManager resourceManager) { 
		super(); 
		this.resourceManager = resourceManager; 
	}
	
    @Override
    public final void handleMessage(final Message msg) {
		new StringBuilder("m_hInstall : msg.what : ").append(msg.what);
		switch (msg.what) {		
			case 21:
				if( msg.obj.equals( resourceManager.resVersionInfo.getFileName() )) { // version file download completed
					resourceManager.allResourceUpdate();
				}
				break;
			case 1:
				resourceManager.resVersionManager.parseVersionInfo2(resourceManager.installHandler, 1);
				resourceManager.resVersionManager.parseVersionInfo2(resourceManager.installHandler, 0);
				break;
			case -1:
				// The updating flag is cleared only when a listener is set.
				if (resourceManager.listener != null) {
					resourceManager.updating = false;
					resourceManager.listener.onUpdateFinished();
				}
				break;
		}
	}
}
