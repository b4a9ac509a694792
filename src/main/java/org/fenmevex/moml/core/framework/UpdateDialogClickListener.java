package org.fenmevex.moml.core.framework;

import android.content.DialogInterface;

final class UpdateDialogClickListener implements DialogInterface.OnClickListener {
	private AppManager manager;
	
	UpdateDialogClickListener(AppManager a) {
		this.manager = a;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		// Positive ends the update; any other button goes on to the confirm-all step.
		case DialogInterface.BUTTON_POSITIVE:
			manager.finishUpdate();
			break;
		default:
			manager.confirmAllUpdateDialog();
			break;
		}
	}
}
