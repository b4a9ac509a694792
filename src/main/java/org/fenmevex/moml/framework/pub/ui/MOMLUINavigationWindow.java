package org.fenmevex.moml.framework.pub.ui;

import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.core.framework.NavigationWindowManager;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * NAVIGATIONCONTAINER: a stack of VIEWITEM containers (grouped by VIEWITEMGROUP) shown one at a
 * time with transitions. The navigation tree and the switching live in NavigationWindowManager.
 */
public class MOMLUINavigationWindow extends MOMLUIContainer {
	private NavigationWindowManager manager;

	public MOMLUINavigationWindow(MOMLContext context, MOMLUIFrameLayout parent, ComponentElement element) {
		super(context, parent, element);
		manager = new NavigationWindowManager(context, this);
	}

	@Override
	protected String getDefaultAttrValue(String name) {
		if (name.equals("transitionInEffect") || name.equals("transitionOutEffect")) {
			return "none";
		}
		return super.getDefaultAttrValue(name);
	}

	public String getTransitionInEffect() {
		return getAttrValue("transitionInEffect");
	}

	public String getTransitionOutEffect() {
		return getAttrValue("transitionOutEffect");
	}

	/**
	 * The child elements are VIEWITEMGROUP and VIEWITEM, not controls: they build the navigation
	 * tree.
	 */
	@Override
	public void setChildElement(ComponentElement childElement, String dataSourceId, int dataSourcePos) {
		manager.loadItems(childElement);
	}

	@Override
	public void onInitialUpdate() {
		super.onInitialUpdate();
		manager.restoreSelection();
	}

	public void setSelectViewItem(String itemId) {
		manager.selectItem(itemId);
	}

	public boolean back() {
		return manager.goBack();
	}
}
