package org.fenmevex.moml.framework.pub.core;

import android.content.Intent;

/**
 * Receives the result of one startActivityForResult made through MOMLBaseActivity.
 */
public abstract class MOMLActivityResultHandler {
	/**
	 * requestCode is the one given to startActivityForResult, so one handler can tell its requests
	 * apart.
	 */
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
