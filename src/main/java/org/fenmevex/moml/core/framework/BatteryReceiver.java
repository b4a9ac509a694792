package org.fenmevex.moml.core.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the owner's battery snapshot current and runs its callback on each change.
 */
final class BatteryReceiver extends BroadcastReceiver {

	BatteryInfo owner;

	BatteryReceiver(BatteryInfo owner) {
		this.owner = owner;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		// The snapshot is stored even when no callback function is set.
		owner.batteryStatus = intent;

		// Without a callback function only the snapshot is kept; the callback itself runs on the
		// main thread.
		if (owner.functionName != null) {
			owner.context.mainUIHandler.post(new BatteryEventTask(this));
		}
	}
}
