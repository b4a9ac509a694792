/*
 * Posted after the first GL frame: it restarts the clock, hides the source view and sets state 1,
 * after which onDrawFrame lets progress advance.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

final class StartTransitionTask implements Runnable {
	private TransitionRenderer renderer;

	StartTransitionTask(TransitionRenderer renderer) {
		this.renderer = renderer;
	}
	
    @Override
    public final void run() {
        renderer.startTime = System.currentTimeMillis();
        
       renderer.fromView.setVisibility(View.INVISIBLE);
       
        renderer.state = 1;
    }
}
