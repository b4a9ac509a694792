package org.fenmevex.moml.webkit.pub.core;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.webkit.pub.ui.MOMLUIAgateWebView;

/**
 * The webkit module's hook: adds the AGATEWEBVIEW element to a view's context. Calling it again
 * registers the same class again, so it may run more than once.
 */
public class MOMLWebKit {

	public static void init(MOMLView momlView) {
		MOMLContext context = MOMLContextManager.getInstance().findMomlContext(momlView);
		// With no context or UI manager yet, nothing is registered and this view will not know
		// AGATEWEBVIEW.
		if (context == null || context.getUIManager() == null) {
			return;
		}
		// Registered by class name, so repeating the call only sets the same entry again.
		context.getUIManager().registerElementClass("AGATEWEBVIEW", MOMLUIAgateWebView.class.getName());
	}
}
