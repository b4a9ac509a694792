package org.fenmevex.moml.framework.pub.ui;

import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.core.framework.NavigationWindowManager;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * NAVIGATIONCONTAINER: a stack of VIEWITEM containers (grouped by VIEWITEMGROUP) shown one at a
 * time with transitions. The navigation tree and the switching live in NavigationWindowManager.
 */
public class MOMLUINavigationWindow extends MOMLUIContainer {
	public static ObjectApiInfo objApiInfo;

	private NavigationWindowManager manager;

	public MOMLUINavigationWindow(MOMLContext context, MOMLUIFrameLayout parent, ComponentElement element) {
		super(context, parent, element);
		manager = new NavigationWindowManager(context, this);
	}

	public static ObjectApiInfo getObjectApiInfo() {
		// Built on the first call and kept in the static field, so later calls return the same
		// info object.
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("NAVIGATIONCONTAINER", "1.0.0", "1.0.0", "", MOMLUINavigationWindow.class.getSuperclass());
			// Registers the name "back" with no parameters; the public back() below has the same
			// name.
			objApiInfo.registerMethod("back", null, 0, "1.0.0", "1.0.0", "");
		}
		return objApiInfo;
	}

	/**
	 * The back key (MomlUtils.handleBackKey) goes back to the enclosing VIEWITEM and is consumed
	 * when there is one, as the web view's "caller.back".
	 */
	@Override
	protected String getDefaultAttrValue(String name) {
		if (name.equals("transitionInEffect") || name.equals("transitionOutEffect")) {
			return "none";
		}
		if (name.equals("onBackKey")) {
			return "caller.back";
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
		// This does not call super, so children are never added as controls; dataSourceId and
		// dataSourcePos are not used here.
		manager.loadItems(childElement);
	}

	@Override
	public void onInitialUpdate() {
		super.onInitialUpdate();
		// Runs only after the base initial update, so the restored item is selected once the
		// container exists.
		manager.restoreSelection();
	}

	public void setSelectViewItem(String itemId) {
		manager.selectItem(itemId);
	}

	public boolean back() {
		// Returns true when the manager went back; the back key counts as consumed only then.
		return manager.goBack();
	}
}
