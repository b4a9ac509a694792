package com.fennonia.mobile;

import android.app.Activity;

/**
 * The activity whose back presses MainActivity handles; MainActivity.onKeyDown does the
 * press-twice-to-exit itself.
 */
public class BackPressCloseHandler {

	/**
	 * Final, so the handler stays bound to the one activity it was built with.
	 */
	private final Activity activity;

	public BackPressCloseHandler(Activity activity) {
		this.activity = activity;
	}
}
