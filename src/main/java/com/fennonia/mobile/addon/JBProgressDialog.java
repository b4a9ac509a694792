/*
 * Creates a dialog with a fixed progress theme and layout and shows it at once; every static show
 * overload ends in the three-argument one, which sets cancelability and the cancel listener before
 * setting the content and showing.
 */
package com.fennonia.mobile.addon;

import android.app.Dialog;
import android.content.Context;

import com.fennonia.mobile.R;

public class JBProgressDialog extends Dialog{

	/**
	 * Title and message are ignored; the dialog is shown non-cancelable with no listener.
	 */
	public static JBProgressDialog show(Context context, CharSequence title, CharSequence message) {
		
	    return JBProgressDialog.show(context, false);
	}

	public static JBProgressDialog show(Context context) {
		
	    return JBProgressDialog.show(context, true, null);
	}

	public static JBProgressDialog show(Context context, boolean cancelable) {
	    return JBProgressDialog.show(context, cancelable, null);
	}

	public static JBProgressDialog show(Context context, boolean cancelable,
	        OnCancelListener cancelListener) {
		
	    JBProgressDialog dialog = new JBProgressDialog(context);
	    dialog.setCancelable(cancelable);
	    dialog.setOnCancelListener(cancelListener);
	    dialog.setContentView(R.layout.jb_progress_dialog);
	    
	    dialog.show();

	    return dialog;
	}

	public JBProgressDialog(Context context) {
		super(context, R.style.jb_progress_dialog_style);
	}
}
