/*
 * Handles the result of an item container's async script load: success applies the pending node
 * change, and the busy count is always released.
 */
package org.fenmevex.moml.core.framework;

final class ContainerLoadCallback implements ResultCallback {
	private NavigationWindowManager manager;
	
	ContainerLoadCallback(NavigationWindowManager manager) {
		this.manager = manager;
	}

    @Override
    public final void onResult(boolean result) {
        if (result) {
            manager.applyNodeChange();
        }

        manager.context.getBusyCounter().decrement();
    }
}
