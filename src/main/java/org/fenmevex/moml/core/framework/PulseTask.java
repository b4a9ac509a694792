/*
 * Runs on its own thread from startPulse. Every 2 s, while the chart is on screen and not
 * animating, it ramps pulseLevel to 1 and posts ChartUpdateTask, then posts ChartDoneTask and
 * resets pulseLevel to 0. It stops once destroyed is set.
 */
package org.fenmevex.moml.core.framework;

final class PulseTask implements Runnable {
    ChartView chart;

    PulseTask(ChartView chart) {
        this.chart = chart;
    }

    @Override
    public final void run() {
        while (chart.pulseLevel >= 0.0F && !chart.destroyed) {
            try {
                Thread.sleep(2000L);
                if (!chart.isVisibleOnScreen()) {
                    continue;
                }
                // startTime lies 2 s ahead, so pulseLevel climbs from -2 through 0 at 2 s to 1 at
                // 3 s.
                long startTime = System.currentTimeMillis() + 2000L;
                while (chart.progress == 1.0F && !chart.destroyed) {
                    long now = System.currentTimeMillis();
                    if (now > startTime + 1000L) {
                        chart.pulseLevel = 1.0F;
                        chart.handler.post(new ChartUpdateTask(this));
                        chart.scheduleRedraw();
                        break;
                    }
                    long elapsed = now - startTime;
                    chart.pulseLevel = (float) elapsed / 1000.0F;
                    chart.scheduleRedraw();
                    Thread.sleep((long) 10);
                }
                chart.handler.post(new ChartDoneTask(this));
                chart.pulseLevel = 0.0F;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
