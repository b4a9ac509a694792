/*
 * Dialog button listener that sends its stored Message to that Message's Handler when any button
 * is pressed.
 */
package org.fenmevex.moml.core.framework;

import android.content.DialogInterface;
import android.os.Message;

public final class ButtonMessageClickListener implements DialogInterface.OnClickListener {

	private final Message message;

	public ButtonMessageClickListener(Message msg) {
		message = msg;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		// A Message without a Handler target is skipped, because sendToTarget needs one.
		if (message.getTarget() != null) {
			message.sendToTarget();
		}
	}
}
