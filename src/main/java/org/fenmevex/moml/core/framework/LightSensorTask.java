/*
 * Runs the light sensor's script callback through the function manager; the CallContext is checked
 * when the task runs, not when it was posted.
 */
package org.fenmevex.moml.core.framework;

final class LightSensorTask implements Runnable {
	private LightSensorListener owner;
	
	LightSensorTask(LightSensorListener lightSensorListener) {
		owner = lightSensorListener;
	}

	public final void run() {
		if(owner.owner.callContext != null) {
			owner.owner.context.getFuncManager().functionExecute(owner.owner.callContext, owner.owner.callbackName);
		}
	}

}
