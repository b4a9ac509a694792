package org.fenmevex.moml.core.framework;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
	private ResFileManager manager;
	
	DialogCancelListener(ResFileManager a) {
		this.manager = a;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		// Positive does nothing and leaves the dialog to close; any other button ends the update.
		case DialogInterface.BUTTON_POSITIVE:
			break;
		default:
			manager.allResourceUpdate();
			break;
		}
	}
	
}
