/*
 * Restores the real views after a bitmap transition: it hides the source view and the overlay,
 * reveals the target view and frees both snapshot bitmaps. It then notifies the caller, drops the
 * registrations of both views from TransitionManager, and takes the overlay out of its parent.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

// clean up transition in separate handler, when animation completes
final class TransitionCleanup implements Runnable {

	private TransitionAnimationListener l;
	
	TransitionCleanup(TransitionAnimationListener l) {
		this.l = l;
	}
	
	@Override
	public void run() {
		l.fromView.setVisibility(View.INVISIBLE);
    	l.container.setVisibility(View.INVISIBLE);
    	    
    	l.toView.setVisibility(View.VISIBLE);
    	    
    	// The cast holds because the images got their content through setImageBitmap, which wraps
    	// the bitmap in a BitmapDrawable. The drawable is detached before recycle, so the
    	// ImageView never draws a recycled bitmap.
    	BitmapDrawable dbmp = (BitmapDrawable)l.fromImage.getDrawable();
    	    
    	l.fromImage.setImageDrawable(null);
    	Bitmap bmp = dbmp.getBitmap();
    	if (bmp != null) {
    		bmp.recycle();
    	}
       	dbmp = (BitmapDrawable)l.toImage.getDrawable();
    	    
    	l.toImage.setImageDrawable(null);
    	bmp = dbmp.getBitmap();
    	if (bmp != null) {
    		bmp.recycle();
    	}
    	    
    	// 1st notify
    	if (l.listener != null)
    		l.listener.onFinished();
    	
    	// then drop the transition registrations of both views
    	TransitionManager.removeTransitionsForView(l.fromView);
    	TransitionManager.removeTransitionsForView(l.toView);
    	
		// runBitmapTransition added the overlay to the caller's container, so that container is
		// the parent here; removing the overlay also releases both ImageViews.
		ViewGroup parent = (ViewGroup)l.container.getParent();
        parent.removeView(l.container);
	}
}
