/*
 * When the receiver's owner has a CallContext set, runs its named function through the context's
 * function manager; without one, the task does nothing.
 */
package org.fenmevex.moml.core.framework;

final class BatteryEventTask implements Runnable {
	private BatteryReceiver receiver;
	
	BatteryEventTask(BatteryReceiver receiver) {
		this.receiver = receiver;
	}
	
	public final void run() {
		if(this.receiver.owner.callContext != null) {
			this.receiver.owner.context.getFuncManager().functionExecute(this.receiver.owner.callContext, this.receiver.owner.functionName);
		}
	}
}
