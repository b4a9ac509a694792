/*
 * A thread that, when run, reports to its DrawableListener through onStateListDrawable. A selector
 * setter records which kind of widget the drawables are for, run switches on that type, and then
 * always passes null to the listener. The type stays TYPE_WINDOW (0) until a setter changes it.
 */
package org.fenmevex.moml.framework.pub.core;

import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.core.framework.StateDrawables;

public class MOMLDrawableThread extends Thread {
	public static final int TYPE_WINDOW = 0;
	public static final int TYPE_BTN = 1;
	public static final int TYPE_CHECKBOX = 2;
	public static final int TYPE_TAB = 3;
	
	private DrawableListener listener = null;
	/**
	 * Set by the selector methods and read by run; must be set before start for run to see it.
	 */
	private int type;

	public MOMLDrawableThread(AttributedFrameLayout omlObject, MOMLContext context, String info, DrawableListener listener) {
		this.listener = listener;
		
		StateDrawables sds = new StateDrawables();
	}
	
	public void run() {		
		switch (this.type) {
		case TYPE_TAB:			
			break;

		case TYPE_WINDOW:			
			break;

		case TYPE_BTN:		
			break;
			
		case TYPE_CHECKBOX:			
			break;
		}
		
		// When the thread is started with start(), this callback runs off the UI thread, so a
		// listener that touches views has to post to the UI thread.
		listener.onStateListDrawable(null);
	}
	
	public void setButtonSelector(String normalUrl, String downUrl) {
		this.type = TYPE_BTN;
	}
	
	public void setTabSelector(String normalUrl, String downUrl, String focusUrl, String downFocusUrl) {
		this.type = TYPE_TAB;
	}
	
	public void setCheckBoxSelector(String normalUrl, String downUrl, String checkUrl, String downCheckUrl) {
		this.type = TYPE_CHECKBOX;
	}

	public void setWindowSelector(String normalUrl) {
		this.type = TYPE_BTN;
	}
}
