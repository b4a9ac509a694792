/*
 * Runs on its own thread from startAnimation, raising the chart's progress from 0 toward 1 every
 * 10 ms between animStart and animEnd and requesting a redraw each step.
 */
package org.fenmevex.moml.core.framework;

final class AnimationTask implements Runnable {
    private ChartView chart;

    AnimationTask(ChartView chart) {
        this.chart = chart;
    }

    @Override
    public final void run() {
        long now;
        while ((now = System.currentTimeMillis()) <= chart.animEnd) {
            long totalDuration = chart.animEnd - chart.animStart;
            float elapsed = (float) (now - chart.animStart);
            chart.progress = elapsed / (float) totalDuration;
            chart.scheduleRedraw();
            try {
                Thread.sleep((long) 10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Pinned to exactly 1, which startAnimation and PulseTask both read as the animation being
        // finished.
        chart.progress = 1.0F;
        chart.scheduleRedraw();
    }

}
