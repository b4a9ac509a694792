/*
 * Last step of a GL transition, run on the renderer's handler: it hides and detaches the GL view,
 * frees the renderer's bitmaps and effect, notifies the listener, then drops the transitions
 * registered for both views.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.ViewGroup;

final class CleanupTask implements Runnable {
	private ShowNextTask task;
	
	CleanupTask(ShowNextTask task) {
		this.task = task;
	}
	
    @Override
    public final void run() {
        task.renderer.glView.setVisibility(View.INVISIBLE);
       
        ((ViewGroup) task.renderer.glView.getParent()).removeView(task.renderer.glView);

        task.renderer.release();
        
        if (task.renderer.listener != null) {
            task.renderer.listener.onFinished();
        }
        
        TransitionManager.removeTransitionsForView(task.renderer.fromView);
        TransitionManager.removeTransitionsForView(task.renderer.toView);
    }
}
