/*
 * Runs on the root view's handler after an EffectSession's onStart: detaches the wrapper, then
 * calls the user callback's onStart.
 */
package org.fenmevex.moml.core.framework;

/**
 * 세션의 래퍼를 제거하고 콜백에 알린다.
 */
final class SessionFinishTask implements Runnable {
    private EffectSession sess;

    SessionFinishTask(EffectSession ses) {
        sess = ses;
    }
    
    @Override
	public final void run() {	
		AnimationUtils2.removeWrapper(sess.parent, sess.wrapper);
	
		if (sess.callback != null ) {
			sess.callback.onStart();
		}
	}
    
}
