/*
 * Finishes a navigation transition. It resumes the surface manager that TransitionTask paused,
 * schedules the container sweep, lifts the lock screen, hides the old container and fires
 * onFinishTransition.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

final class TransitionCallback2 implements TransitionListener {
    private TransitionTask transition;

    TransitionCallback2(TransitionTask transition) {
        this.transition = transition;
    }

    @Override
    public final void onFinished() {
        transition.manager.context.surfaceManager.onResume();
    	
        transition.manager.scheduleArrange();
        transition.manager.context.getApplicationInfo().hideTransparentLockScreen("navigation"); // hide transparent lock-screen after transition.
    	
    	
       
        if (transition.fromItem != null && transition.fromItem.getContainer()!=null) {
            transition.fromItem.getContainer().setPreVisibility(transition.fromItem.getContainer(), View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
        }
        
        transition.manager.fireEvent("onFinishTransition");
        
        // Must be cleared before selectItem, otherwise selectItem would only record pendingId
        // again instead of activating it.
        transition.manager.transitioning = false;
        
        transition.manager.selectItem(transition.manager.pendingId);
    }
}
