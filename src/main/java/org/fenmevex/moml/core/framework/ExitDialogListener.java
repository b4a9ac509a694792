/*
 * Dialog click handler that finishes the activity whichever button is pressed, because the which
 * argument is ignored.
 */
package org.fenmevex.moml.core.framework;

import android.content.DialogInterface;

import org.fenmevex.moml.framework.pub.core.MOMLBaseActivity;

public final class ExitDialogListener implements DialogInterface.OnClickListener {

	private MOMLBaseActivity activity;

	public ExitDialogListener(MOMLBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		MOMLBaseActivity.getActivity(activity).finish();
	}

}
