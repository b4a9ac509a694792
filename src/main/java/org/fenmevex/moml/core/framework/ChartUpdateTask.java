/*
 * Posted by PulseTask when a pulse reaches full level, so the chart's onDataChanged runs on the
 * handler's thread.
 */
package org.fenmevex.moml.core.framework;

final class ChartUpdateTask implements Runnable {
    private PulseTask pulseTask;

    ChartUpdateTask(PulseTask pulseTask) {
        this.pulseTask = pulseTask;
    }

    @Override
    public final void run() {
        pulseTask.chart.onDataChanged();
    }
}
