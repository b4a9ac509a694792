/*
 * Runnable that starts the given cover flow when run, so the start can be posted to a thread or
 * queue.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIAccelCoverFlow;

public final class FlowStarter implements Runnable {

	private MOMLUIAccelCoverFlow flow;
	
	public FlowStarter(MOMLUIAccelCoverFlow pFlow){
		
		this.flow = pFlow;
	}
	
	@Override
	public final void run() {
		
		this.flow.start();
	}

	
}
