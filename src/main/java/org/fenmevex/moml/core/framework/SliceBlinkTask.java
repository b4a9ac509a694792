/*
 * Runs on its own thread and blinks one pie slice three times with on/off times in milliseconds of
 * 50/500, 100/80 and 50/50, calling blink for each in turn.
 */
package org.fenmevex.moml.core.framework;

final class SliceBlinkTask implements Runnable {
	private int index;
	private PieChartView chart;
	
	SliceBlinkTask(final PieChartView chart) {
		this.chart = chart;
	}
	
	/**
	 * Sets the slice before the thread starts and returns this task, so creating, indexing and
	 * starting it fit in one expression.
	 */
	final Runnable withIndex(final int index) {
		this.index = index;
		return this; 
	}

	@Override
	public void run() {
		chart.blink(index, 50, 500);
		chart.blink(index, 100, 80);
		chart.blink(index, 50, 50);		
	}
	
}
