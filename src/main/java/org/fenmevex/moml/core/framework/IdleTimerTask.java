/*
 * Fired by the chart's idle Timer on that Timer's thread, replaying the chart's entry animation
 * through startAnimation.
 */
package org.fenmevex.moml.core.framework;

import java.util.TimerTask;

final class IdleTimerTask extends TimerTask {
    private ChartView chart;

    IdleTimerTask(ChartView chart) {
        super();
        this.chart = chart;
    }

    @Override
    public final void run() {
        chart.startAnimation();
    }
}
