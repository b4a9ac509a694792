/*
 * Dialog click listener that runs a script on the device in the captured script context, taking
 * the script from tokens[1] whatever button was pressed.
 */
package org.fenmevex.moml.core.framework;

import android.content.DialogInterface;

import org.fenmevex.moml.framework.pub.core.ScriptContext;
import org.fenmevex.moml.framework.pub.object.MOMLDevice;

public final class DeviceDialogClickListener3 implements DialogInterface.OnClickListener {
	private final ScriptContext ctx;
	private MOMLDevice device;
	private final String[] tokens;

	public DeviceDialogClickListener3(MOMLDevice device, ScriptContext context, String[] tokens) {
		this.device = device;
		ctx = context;
		this.tokens = tokens;
	}

	/**
	 * tokens must hold at least two entries, or the click throws ArrayIndexOutOfBoundsException.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		MOMLDevice.runScriptOn(device, ctx, tokens[1]);
	}
}
