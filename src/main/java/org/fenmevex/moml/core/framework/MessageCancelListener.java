/*
 * Dialog cancel listener that sends its stored Message on cancel, provided the Message has a
 * Handler target.
 */
package org.fenmevex.moml.core.framework;

import android.content.DialogInterface;
import android.os.Message;

public final class MessageCancelListener implements DialogInterface.OnCancelListener {

	private final Message message;

	public MessageCancelListener(final Message msg) {
		message = msg;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (message.getTarget() != null) {
			message.sendToTarget();
		}
	}
}
