/*
 * Handles the update dialog's buttons: positive renews all resources, and every other button goes
 * to the manager's confirmAllUpdateDialog.
 */
package org.fenmevex.moml.core.framework;

import android.content.DialogInterface;

final class UpdateDialogClickListener implements DialogInterface.OnClickListener {
	private ResFileManager manager;
	
	UpdateDialogClickListener(ResFileManager a) {
		this.manager = a;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			manager.renewAllResources();
			break;
		default:
			manager.confirmAllUpdateDialog();
			break;
		}
	}
}
