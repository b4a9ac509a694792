/*
 * Pairs a list layout template with its view type number, and records once whether a layout tree
 * uses "auto" in its layout values. That answer is computed from the first frame passed to
 * hasAutoLayout and then reused.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

public final class ListLayoutEntry {
	private ComponentElement template;
	private boolean checked;
	private boolean hasAutoSize;
	private int type;
	
	public ListLayoutEntry(ComponentElement template, int type) {
		this.template = template;
		this.type = type;
	}
	
	public final ComponentElement getTemplate() {
		return this.template;
	}
	
	/**
	 * After the first call, the cached answer is returned no matter which frame is passed. Only
	 * leaves are inspected, and a frame with no children is checked by its own layout value.
	 */
	public final boolean hasAutoLayout(MOMLUIFrameLayout fl) {
		MOMLUIFrameLayout child;
		String layout;
		if(this.checked) {
			return this.hasAutoSize;
		} else {
			this.checked = true;
		}
		this.hasAutoSize = false;
		ArrayList child2 = fl.childViews;
		int childsSize = child2.size();
		if(childsSize != 0) {
			for(int idx=0; idx < childsSize;idx++) {
				child = (MOMLUIFrameLayout)child2.get(idx); 
				boolean check = scanAutoLayout(child);
				if(check) {
					this.hasAutoSize = true;
				}
			}
		} else {
			layout = fl.getLayoutValue();
			if(layout.contains("auto")) {
				this.hasAutoSize = true;
			}
		}
		return this.hasAutoSize;
	}
	
	/**
	 * Recurses depth first and returns on the first leaf whose layout value contains "auto".
	 */
	private static boolean scanAutoLayout(MOMLUIFrameLayout fl) {
		ArrayList views = fl.childViews;
		if(views.size() == 0) {
			return fl.getLayoutValue().contains("auto");
		}
		for(int idx=0; idx < views.size();idx++) {
			if(scanAutoLayout((MOMLUIFrameLayout)views.get(idx))) {
				return true;
			}
		}
		return false;
	}
	
	public final int getType() {
		return this.type;
	}
}
