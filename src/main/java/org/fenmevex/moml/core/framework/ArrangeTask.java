/*
 * Runnable that asks the navigation manager to detach hidden item containers, starting the sweep
 * at its root node.
 */
package org.fenmevex.moml.core.framework;

final class ArrangeTask implements Runnable {
	private NavigationWindowManager manager;
	
	ArrangeTask(NavigationWindowManager manager) {
		this.manager = manager;
	}
	
    @Override
    public final void run() {
        manager.releaseHiddenContainers(manager.rootNode);
    }
}
