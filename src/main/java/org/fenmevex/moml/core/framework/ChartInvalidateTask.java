/*
 * Redraws the pie chart, then clears its animating flag so the next blink redraw can be queued.
 */
package org.fenmevex.moml.core.framework;

final class ChartInvalidateTask implements Runnable {
	private PieChartView view;
	
	ChartInvalidateTask(final PieChartView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.invalidate();
		view.animating = false;
	}
	
}
