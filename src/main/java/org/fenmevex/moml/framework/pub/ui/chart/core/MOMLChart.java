package org.fenmevex.moml.framework.pub.ui.chart.core;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.ui.chart.MOMLUIChart;

/**
 * The chart module's hook, called by name from MOMLObjectManager: adds the CHART element to a
 * view's context, as MOMLWebKit adds AGATEWEBVIEW.
 */
public class MOMLChart {

	public static void init(MOMLView momlView) {
		MOMLContext context = MOMLContextManager.getInstance().findMomlContext(momlView);
		// With no context or UI manager yet, nothing is registered and this view will not know
		// CHART.
		if (context == null || context.getUIManager() == null) {
			return;
		}
		// The class is given by name, so calling this again only registers the same name again.
		context.getUIManager().registerElementClass("CHART", MOMLUIChart.class.getName());
	}
}
