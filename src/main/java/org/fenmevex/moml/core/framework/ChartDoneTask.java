/*
 * Posted by PulseTask after each pulse cycle to call ChartView.onAnimationDone, which is empty in
 * ChartView.
 */
package org.fenmevex.moml.core.framework;

final class ChartDoneTask implements Runnable {
    private PulseTask pulseTask;

    ChartDoneTask(PulseTask pulseTask) {
        this.pulseTask = pulseTask;
    }

    @Override
    public final void run() {
        ChartView chart = pulseTask.chart;
        ChartView.onAnimationDone();
    }
}
