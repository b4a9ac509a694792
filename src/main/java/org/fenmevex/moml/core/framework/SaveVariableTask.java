/*
 * Runnable that saves the given MOMLSaveVariable when run, so the save can be scheduled.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.object.MOMLSaveVariable;

public final class SaveVariableTask implements Runnable {
	private MOMLSaveVariable variable;

	public SaveVariableTask(MOMLSaveVariable variable) {
		this.variable = variable;
	}

	@Override
	public final void run() {
		variable.save();
	}
}
