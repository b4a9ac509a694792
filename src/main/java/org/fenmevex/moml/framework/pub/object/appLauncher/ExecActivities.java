/*
 * Wraps a ready-made Intent, such as a system settings screen, and hands back that same Intent on
 * each launch.
 */
package org.fenmevex.moml.framework.pub.object.appLauncher;

import android.content.Intent;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

public class ExecActivities extends Exec {
	private Intent intent;

	public ExecActivities(MOMLContext momlContext, String type, Intent intent) {
		super(momlContext, type);
		this.intent = intent;
	}
	
	@Override
	public Intent getIntent() {
		return intent;
	}
}
