package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Message;

final class AppStartHandler extends Handler {
	private ResFileManager manager;
	
	AppStartHandler(ResFileManager a) {
		this.manager = a;
	}
	
	public final void handleMessage(Message msg) {
		new StringBuilder("m_hStartApp() : msg.what : ").append(msg.what);
		
		switch (msg.what) {
		case 1:
			// Asks for both version files to be parsed; each reply comes back as message 20 or 21
			// with the parsed file name in obj.
			manager.resVersionManager.parseVersionInfo2(manager.startHandler, 1);
			manager.resVersionManager.parseVersionInfo2(manager.startHandler, 0);
			break;
		// 20: the version file could not be parsed
		case 20:
			// Only the reply for the mobile version file acts; replies for other files are ignored
			// here. A null obj throws.
			if (msg.obj.equals(manager.resVersionInfo.getFileName())) {
				manager.installApplication();
			}
			break;
		// 21: the version file was parsed
		case 21:
			if (msg.obj.equals(manager.resVersionInfo.getFileName())) {
				// The refreshed list is saved before the update so the update is complete on
				// disk first. A changed list asks first (the update dialog); an unchanged one
				// fetches only missing files, or starts at once when none are.
				manager.resVersionManager.refreshAndSave();
				if (manager.resVersionManager.isChanged())
					manager.allUpdateDialog();
				else
					manager.renewAllResources();
			}
			break;
		}				
	}
}
