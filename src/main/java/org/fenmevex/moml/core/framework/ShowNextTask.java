/*
 * Runs on the renderer's handler once progress reaches 1. It shows the destination view, then
 * posts CleanupTask so teardown follows on a later turn.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

final class ShowNextTask implements Runnable {
	TransitionRenderer renderer;
    
	ShowNextTask(TransitionRenderer renderer) {
		this.renderer = renderer;
	}
	
    @Override
    public final void run() {
        renderer.toView.setVisibility(View.VISIBLE);
        renderer.handler.post(new CleanupTask(this));
    }
}
