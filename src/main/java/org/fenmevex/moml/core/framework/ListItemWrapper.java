/*
 * Represents one lazily loaded row with two view holders: a transparent LinearLayout placeholder,
 * and the loaded layout once setLoadedLayout is called. getActiveView picks between them by the
 * loaded flag. The flagged bit is simply stored for the adapter to read and clear.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

public final class ListItemWrapper {
	private boolean loaded = false;
	private boolean flagged;
	private final ViewHolder normalView;
	private ViewHolder loadedView;
	
	public ListItemWrapper(Context context) {
		LinearLayout mgr = new LinearLayout(context);
		mgr.setBackgroundColor(Color.TRANSPARENT);
		normalView = new ViewHolder();
		normalView.setView(mgr);
		this.loadedView = new ViewHolder();
	}
	
	public final ViewHolder getActiveView() {
		ViewHolder v;
		if(this.loaded) {
			v = this.loadedView;
		} else {
			v = this.normalView;
		}
		
		return v;
	}
	
	/**
	 * The only place loaded becomes true. Nothing here sets it back, so a row never returns to its
	 * placeholder.
	 */
	public final void setLoadedLayout(MOMLUIFrameLayout v) {
		if(this.loadedView != null) {
			this.loadedView.setView(v);
			this.loaded = true;
		}
	}
	
	public final void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}
	
	public final boolean isLoaded() {
		return this.loaded;
	}
	
	public final boolean isFlagged() {
		return this.flagged;
	}
}
