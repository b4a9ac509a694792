package org.fenmevex.moml.core.framework;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
	private ResFileManager manager;
	
	DialogCancelListener(ResFileManager a) {
		this.manager = a;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		// Positive keeps the current resources: the update ends and the view starts with them; any
		// other button updates.
		case DialogInterface.BUTTON_POSITIVE:
			manager.setIsUpdating(false);
			manager.listener.onUpdateFinished();
			break;
		default:
			manager.renewAllResources();
			break;
		}
	}
	
}
