/*
 * Dialog click listener that sends one stored Message whenever any item or button is clicked.
 */
package org.fenmevex.moml.core.framework;

import android.content.DialogInterface;
import android.os.Message;

public final class DialogMessageClickListener implements DialogInterface.OnClickListener {

	private final Message message;

	public DialogMessageClickListener(Message msg) {
		message = msg;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Skipped when the Message has no Handler target.
		if (message.getTarget() != null) {
			message.sendToTarget();
		}
	}
}
