/*
 * Runnable posted through the busy counter that starts the animation between two item containers.
 * The surface manager is paused here and resumed by TransitionCallback2 when the effect ends.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

final class TransitionTask implements Runnable {
	NavigationWindowManager manager;
	
	public ItemNode fromItem;
	private ItemNode toItem;
	private String effectName;
	private String direction;
	
	/**
	 * Returns this so that it can be handed straight to post.
	 */
	public final Runnable configure(String effectName, String direction, ItemNode fromNode, ItemNode toNode) {
		this.effectName = effectName;
		this.direction = direction;
		this.fromItem = fromNode;
		this.toItem = toNode;
        
        return this;
	}

	TransitionTask(NavigationWindowManager manager) {
		this.manager = manager;
	}

    @Override
    public final void run() {
        MOMLUIFrameLayout fromContainer = null;
        MOMLUIContainer toContainer = null;

        if (fromItem != null) {
            fromContainer = fromItem.container;
        }
        if (toItem != null) {
            toContainer = toItem.container;
        }
        // Animates only when both containers exist and the source container is still attached.
        // Otherwise it just lifts the lock screen runTransition showed.
        if (fromContainer != null && toContainer != null && fromContainer.getParent() != null) {
            TransitionCallback2 callback = new TransitionCallback2(this);
            manager.context.surfaceManager.onPause();
           
            TransitionManager.startTransition(effectName, direction, manager.frameLayout, fromContainer, toContainer, callback);

        } else {
            manager.window.getMomlContext().getApplicationInfo().hideTransparentLockScreen("navigation");
        }

    }
}
