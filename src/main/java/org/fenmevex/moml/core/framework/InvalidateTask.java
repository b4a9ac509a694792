/*
 * Posted by scheduleRedraw; invalidates the chart on the handler thread, then clears redrawQueued
 * so the next request posts again.
 */
package org.fenmevex.moml.core.framework;

final class InvalidateTask implements Runnable {
    private ChartView chart;

    InvalidateTask(ChartView chart) {
        this.chart = chart;
    }

    @Override
    public final void run() {
        chart.invalidate();
        chart.redrawQueued = false;
    }
}
