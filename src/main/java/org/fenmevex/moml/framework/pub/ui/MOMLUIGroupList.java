/*
 * A list component that reuses MOMLUIList: adapter creation and layout only call the superclass,
 * and getDefaultAttrValue returns null for every attribute, so this class supplies no defaults.
 */
package org.fenmevex.moml.framework.pub.ui;

import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

public class MOMLUIGroupList extends MOMLUIList {

	public MOMLUIGroupList(MOMLContext momlContext, MOMLUIFrameLayout parent, ComponentElement uiElement) {
		super(momlContext, parent, uiElement);
	}

	/**
	 * One row per group node that the data list selects.
	 */
	@Override
	public final void createAdapter() {
		super.createAdapter();
	}

	@Override
	protected final String getDefaultAttrValue(String attrName) {
		return null;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
}
