/*
 * Draws an animated point-and-line chart over the base ChartView: each series becomes a row of
 * dots, one per equal-width column, joined by lines. onDraw fills the plot, legend and frame
 * rectangles, draws the frame only when the axis is on, then the legend, then each series in
 * order. Each series' progress from the base class is eased through the shared InterpolatorFactory
 * curve. getSegmentFraction then gives each value a fraction that decides whether its dot shows
 * and how far it has slid out of the previous dot.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

public final class AnimatedPointChartView extends ChartView {
    public AnimatedPointChartView(Context context) {
        super(context);
        this.setDisplayMode(0);
    }

    @Override
    protected final float getBarProgress(int i) {
        // Series progress is remapped by the one shared interpolator, so all series follow the
        // same easing.
        float progress = super.getBarProgress(i);
        return InterpolatorFactory.getInstance().getInterpolator().getInterpolation(progress);
    }

    @Override
    protected final void drawFrame(Canvas canvas, RectF rectF, RectF rectF2) {
        super.drawFrame(canvas, rectF, rectF2);
        this.drawXLabels(canvas, rectF, rectF2);
        this.drawAxisTicks(canvas, rectF);
    }

    @Override
    public final long getAnimationDuration() {
        long duration = 500;
        if(this.series.size() > 0) {
            // The first series' value count is used for every series: 3 series of 10 values give
            // 500 + 10 * 40 * 3 = 1700, and no series gives the bare 500.
            duration = 500 + ((SeriesData)this.series.get(0)).values.size() * 40 * this.series.size();
        }

        return duration;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        float unitSize = this.getUnitSize();
        this.paints.textPaint.setTextSize(unitSize);
        this.paints.textOutlinePaint.setTextSize(unitSize);
        RectF plotRect = new RectF();
        RectF legendRect = new RectF();
        RectF frameRect = new RectF();
        this.computeLayout(plotRect, legendRect, frameRect);
        if(this.isAxisEnabled()) {
            this.drawFrame(canvas, plotRect, frameRect);
        }

        this.drawLegend(canvas, legendRect);
        // The column count comes from the first series, so every series must hold at least that
        // many values.
        if(this.series.size() != 0 && (((SeriesData)this.series.get(0)).values.size() != 0)) {
            int seriesCount = this.series.size();
            int valueCount = ((SeriesData)this.series.get(0)).values.size();
            float plotHeight = plotRect.height();
            float columnWidth = plotRect.width() / valueCount;
            float pointSize = this.getUnitSize() / 2f;
            int seriesIndex = 0;
            while(seriesIndex < seriesCount) {
                SeriesData data = (SeriesData)this.series.get(seriesIndex);
                float progress = this.getBarProgress(seriesIndex);
                // NaN means no earlier dot yet, so the first visible dot is drawn in place without
                // a line.
                PointF previous = new PointF(Float.NaN, Float.NaN);
                int valueIndex = 0;
                while(valueIndex < valueCount) {
                    DataValue dataValue = (DataValue)data.values.get(valueIndex);
                    float value = dataValue.value;
                    // NaN values draw nothing and leave previous untouched, so the next dot links
                    // back to the last real one.
                    if(!Float.isNaN(value)) {
                        float fraction = this.getSegmentFraction(seriesIndex, valueIndex, progress);
                        // Only each series' first value is scaled, so it rises from zero; later
                        // dots slide in instead.
                        if(valueIndex == 0) {
                            value *= fraction;
                        }

                        RectF column = new RectF(plotRect);
                        column.left += ((float)valueIndex) * columnWidth;
                        column.right = column.left + columnWidth;
                        // Height is the value's share of the min-to-max range: min 0, max 100 and
                        // value 25 in a 200-high plot set top 50 above bottom.
                        column.top = column.bottom - ((value - this.minValue) / (this.maxValue - this.minValue) * plotHeight);
                        RectF point = new RectF(column);
                        point.top -= pointSize / 2f;
                        point.bottom = point.top + pointSize;
                        point.left = column.centerX() - (pointSize / 2f);
                        point.right = point.left + pointSize;
                        // A fraction of 0 hides the dot but still records its place below, so the
                        // next dot starts there.
                        if(fraction > 0f) {
                            if(Float.isNaN(previous.x) || (Float.isNaN(previous.y))) {
                                canvas.drawOval(point, data.fillPaint);
                            }
                            else {
                                // the point slides from the previous one towards its own place
                                RectF moving = new RectF(point);
                                // The centre lies that fraction of the way from the previous
                                // centre: (10,50) to (30,70) at 0.5 gives (20,60); offsetTo puts
                                // the corner there and the next line shifts it back half a dot.
                                moving.offsetTo(previous.x + ((point.centerX() - previous.x) * fraction), previous.y + ((point.centerY() - previous.y) * fraction));
                                moving.offset(-pointSize / 2f, -pointSize / 2f);
                                canvas.drawLine(previous.x, previous.y, moving.centerX(), moving.centerY(), data.linePaint);
                                canvas.drawOval(moving, data.fillPaint);
                            }
                        }

                        previous.x = point.centerX();
                        previous.y = point.centerY();
                        // Twice the column width over the longer of the max and min strings,
                        // capped at unitSize: width 40 and "100.0" give 40 / 5 * 2 = 16.
                        float textSize = Math.min((columnWidth / (Math.max(("" + this.maxValue).length(), ("" + this.minValue).length())) * 2f), unitSize);
                        this.paints.textPaint.setTextSize(textSize);
                        this.paints.textOutlinePaint.setTextSize(textSize);
                        if(fraction > 0f) {
                            if(valueIndex >= 0) {
                                String label = this.formatValue(dataValue.value, value);
                                // The label sits at the dot's final centre, one dot-height above
                                // its top, even while the dot is still sliding.
                                float textY = (point.top - pointSize) + textSize / 10f;
                                this.drawOutlinedText(canvas, label, previous.x, textY, this.paints.textPaint, this.paints.textOutlinePaint);
                            }
                        }
                    }

                    ++valueIndex;
                }

                ++seriesIndex;
            }
        }
    }
}
