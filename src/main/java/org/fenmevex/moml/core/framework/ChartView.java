/*
 * Draws the shared frame of a chart: value range, axis ticks and grid, x labels and a color
 * legend, plus the timing that animates and pulses it. addSeries fills series and recomputes
 * maxValue and minValue, while setData fills entries, the per-category labels and colors.
 * AnimationTask, PulseTask and an idle Timer run off the UI thread, write progress and pulseLevel,
 * and call scheduleRedraw, which posts one InvalidateTask at a time to handler so invalidate runs
 * on the handler's thread. onDraw here lays out the rectangles with computeLayout and draws only
 * the frame and legend; the protected helpers and progress getters cover the rest.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

/**
 * Sizes throughout are multiples of getUnitSize(), so the layout scales with screen density.
 */
public class ChartView extends View {

    /**
     * Shared by every ChartView in the process: computed once from the first view's display
     * density and reused.
     */
    private static int unitSize;
    /**
     * animStart and animEnd are wall-clock milliseconds written by startAnimation before the
     * animation thread starts and read by AnimationTask.
     */
    protected long animEnd;
    protected long animStart;
    /**
     * One SeriesData per addSeries call, in insertion order; the index returned by addSeries
     * indexes this list.
     */
    ArrayList<SeriesData> series;
    /**
     * Per-category labels and colors from setData; used for x labels and, when displayMode is not
     * 0, for the legend.
     */
    ArrayList<SeriesStyle> entries;
    protected PaintSet paints;
    /**
     * NaN means no fixed bound, letting recomputeRange take the bound from the data.
     */
    private float fixedMin;
    private float fixedMax;
    /**
     * Current value range used by drawAxisTicks and computeLayout; recomputed on each addSeries.
     */
    protected float maxValue;
    protected float minValue;
    private boolean axisEnabled;
    /**
     * Index of the last color handed out by nextColor; -1 until the palette is first built.
     */
    private int paletteIndex;
    private int[] palette;
    /**
     * 0 means no legend and the plot fills the view; 1 puts the legend on the right. Other values
     * leave the layout rectangles untouched.
     */
    private int layoutMode;
    /**
     * 0 makes the legend list series; any other value makes it list entries.
     */
    private int displayMode;
    /**
     * Set while an InvalidateTask is pending, so repeated scheduleRedraw calls from animation
     * threads post only one.
     */
    boolean redrawQueued;
    /**
     * Set by destroy and read by PulseTask to end its loop.
     */
    boolean destroyed;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the view.
     */
    Handler handler;
    /**
     * Entry-animation progress from 0 to 1; exactly 1.0 means no animation is running, which
     * startAnimation and PulseTask both test.
     */
    protected float progress;
    /**
     * Milliseconds without a touch before the idle timer replays the animation; 0 keeps the timer
     * off until startIdleTimer.
     */
    private long idleDelay;
    private TimerTask idleTask;
    private Timer idleTimer;
    /**
     * -1 means no pulse thread; startPulse sets 0 and PulseTask ramps it while pulsing.
     */
    float pulseLevel;

    public ChartView(Context context) {
        super(context);
        paints = new PaintSet();
        series = new ArrayList();
        entries = new ArrayList();
        fixedMin = Float.NaN;
        fixedMax = Float.NaN;
        axisEnabled = true;
        Float.valueOf(0.1F);
        Float.valueOf(0.8F);
        paletteIndex = -1;
        handler = new Handler();
        progress = 1.0F;
        pulseLevel = -1.0F;

        paints.gridPaint = new Paint();
        paints.gridPaint.setAntiAlias(true);
        paints.gridPaint.setStyle(Style.STROKE);
        paints.gridPaint.setColor(Color.argb(255, 196, 196, 196));

        paints.axisPaint = new Paint();
        paints.axisPaint.setAntiAlias(true);
        paints.axisPaint.setStyle(Style.FILL_AND_STROKE);
        paints.axisPaint.setStrokeWidth(1.0F);
        paints.axisPaint.setColor(Color.argb(128, 255, 255, 255));

        paints.textPaint = new Paint();
        paints.textPaint.setAntiAlias(true);
        paints.textPaint.setStyle(Style.FILL);
        paints.textPaint.setTextAlign(Align.CENTER);
        paints.textPaint.setColor(Color.argb(255, 23, 23, 24));

        paints.shadowPaint = new Paint(paints.textPaint);
        int shadowColor = Color.argb(80, 255, 255, 255);
        paints.shadowPaint.setColor(shadowColor);

        paints.legendTextPaint = new Paint(paints.textPaint);
        paints.legendTextPaint.setColor(Color.argb(255, 0, 20, 80));
        paints.legendTextPaint.setTextAlign(Align.LEFT);

        paints.rightTextPaint = new Paint(paints.textPaint);
        paints.rightTextPaint.setTextAlign(Align.RIGHT);

        paints.rightShadowPaint = new Paint(paints.shadowPaint);
        paints.rightShadowPaint.setTextAlign(Align.RIGHT);

        // The default layout puts the legend on the right.
        setLayoutMode(1);

        paints.centerTextPaint = new Paint(paints.textPaint);
        paints.centerTextPaint.setTextAlign(Align.CENTER);

        paints.centerShadowPaint = new Paint(paints.shadowPaint);
        paints.centerShadowPaint.setTextAlign(Align.CENTER);

    }

    // Stretches the color's channels over the range [amount, 150], keeping its hue; grays become amount.
    private static int tintColor(int color, int amount) {
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int max = Math.max(Math.max(red, green), blue);
        int min = Math.min(Math.min(red, green), blue);
        int range = max - min;
        // Example with amount 50: (255,148,175) has min 148 and range 107, so each channel maps to
        // 50 + (c-148)*100/107 with integer division, giving (150,50,75).
        if (range > 0) {
            int newRange = 150 - amount;
            red = red - min;
            red *= newRange;
            red /= range;
            red += amount;
            green = green - min;
            green *= newRange;
            green /= range;
            green += amount;
            blue = blue - min;
            blue *= newRange;
            blue /= range;
            blue += amount;
        } else {
            red = amount;
            green = amount;
            blue = amount;
        }
        return Color.argb(alpha, red, green, blue);
    }

    // Formats v2 with the same number of decimals as v.
    protected static String formatValue(float v, float v2) {
        int i = (int) v;
        String minStr;
        if (v == i) {
            // An integral v yields v2 truncated to an integer.
            minStr = Integer.toString((int) v2);
        } else {
            minStr = Float.toString(v);
            String minStrInt = Integer.toString(i);
            // The count includes the decimal point, so v = 2.5 gives 2 and keeps one decimal
            // digit: v2 = 3.14159 becomes (int)(31.4159+0.5)/10 = 3.1.
            int decimals = minStr.length() - minStrInt.length();
            if (decimals >= 2) {
                double t = Math.pow(10, decimals - 1);
                double value = (int) (v2 * t + 0.5);
                minStr = Float.toString((float) (value / t));
            } else {
                minStr = Float.toString(v2);
            }
        }
        return minStr;
    }

    /**
     * Draws shadowPaint copies at the eight one-pixel offsets around (x, y), then the text on top,
     * giving a halo around the glyphs.
     */
    protected static void drawOutlinedText(Canvas c, String str, float x, float y, Paint paint, Paint shadowPaint) {
        c.drawText(str, x - 1.0F, y + 1.0F, shadowPaint);
        c.drawText(str, x - 1.0F, y - 1.0F, shadowPaint);
        c.drawText(str, x + 1.0F, y - 1.0F, shadowPaint);
        c.drawText(str, x + 1.0F, y + 1.0F, shadowPaint);
        c.drawText(str, x - 1.0F, y, shadowPaint);
        c.drawText(str, x, y - 1.0F, shadowPaint);
        c.drawText(str, x + 1.0F, y, shadowPaint);
        c.drawText(str, x, y + 1.0F, shadowPaint);
        c.drawText(str, x, y, paint);
    }

    protected static void onAnimationDone() {
    }

    private void assignDefaultColor(SeriesStyle e) {
        e.color = nextColor();
    }

    /**
     * Rebuilds all three paints from e.color: fill in the raw color, a 4-px round-joined stroke
     * tinted into 50..150, and a paint tinted into 100..150.
     */
    private static void initEntryPaints(SeriesStyle e) {
        e.fillPaint = new Paint();
        e.fillPaint.setAntiAlias(true);
        e.fillPaint.setStyle(Style.FILL);
        e.fillPaint.setColor(e.color);

        e.linePaint = new Paint(e.fillPaint);
        e.linePaint.setColor(tintColor(e.color, 50));
        e.linePaint.setStyle(Style.STROKE);
        e.linePaint.setStrokeWidth(4.0F);
        e.linePaint.setStrokeJoin(Join.ROUND);

        e.paint = new Paint(e.fillPaint);
        e.paint.setColor(tintColor(e.color, 100));
    }

    /**
     * Drops the trailing ".0" from integral values, so 30.0 prints as 30 while 2.5 stays 2.5.
     */
    private static String formatNumber(float v) {
        String result = String.valueOf(v);
        int vi = (int) v;
        if (v == vi) {
            result = "" + vi;
        }
        return result;
    }

    /**
     * In display mode 0 indexes series, otherwise entries; returns null whenever series is empty,
     * even if entries has items.
     */
    private SeriesStyle getEntry(int i) {
        if (series.size() == 0) {
            return null;
        }
        return (getDisplayMode() == 0 ? series : entries).get(i);
    }

    /**
     * -1 requests a palette color; opaque white is also -1 as an ARGB int, so it cannot be passed
     * as an explicit color.
     */
    private static boolean isAutoColor(int i) {
        return i == -1;
    }

    /**
     * Uses the same source as getEntry, and likewise returns 0 while series is empty.
     */
    private int getVisibleCount() {
        if (series.size() == 0) {
            return 0;
        }
        return (getDisplayMode() == 0 ? series : entries).size();
    }

    /**
     * Width in pixels of the widest non-null legend label under legendTextPaint; 0 when there are
     * none.
     */
    private float measureLabelWidth() {
        int count = getVisibleCount();
        float max = 0.0F;
        for (int i = 0; i < count; ++i) {
            SeriesStyle e = getEntry(i);
            if (e.label != null) {
                float w = paints.legendTextPaint.measureText(e.label);
                max = Math.max(max, w);
            }
        }
        return max;
    }

    /**
     * Hands out the 15 palette colors in turn, wrapping from the last back to index 0; the palette
     * array is built on first use.
     */
    private int nextColor() {
        if (paletteIndex == -1) {
            int[] palette1 = new int[] {Color.rgb(255, 148, 175), Color.rgb(205, 252, 180), Color.rgb(154, 174, 239),
                    Color.rgb(245, 245, 114), Color.rgb(179, 162, 191), Color.rgb(212, 252, 255), Color.rgb(255, 153, 51),
                    Color.rgb(255, 200, 243), Color.rgb(216, 196, 158), Color.rgb(121, 175, 95), Color.rgb(219, 242, 151),
                    Color.rgb(250, 192, 192), Color.rgb(212, 192, 245), Color.rgb(100, 150, 192), Color.rgb(236, 151, 101)};
            palette = palette1;
            paletteIndex = (int) (palette.length * Math.random());
            paletteIndex = -1;
        }
        if (++paletteIndex == palette.length) {
            paletteIndex = 0;
        }

        return palette[paletteIndex];
    }

    /**
     * Scans every non-NaN value of every series for the extremes, then lets a non-NaN fixedMax or
     * fixedMin override the matching bound.
     */
    private void recomputeRange() {
        int ns = series.size();

        float max = Float.MIN_VALUE;
        float min = Float.MAX_VALUE;
        for (int i = 0; i < ns; ++i) {
            SeriesData s = series.get(i);
            int nv = s.values.size();
            for (int j = 0; j < nv; ++j) {
                DataValue v = (DataValue) s.values.get(j);
                if (!Float.isNaN(v.value)) {

                    max = Math.max(v.value, max);
                    min = Math.min(v.value, min);
                }
            }
        }

        if (Float.isNaN(fixedMax)) {
            maxValue = max;
        } else {
            maxValue = fixedMax;
        }

        if (Float.isNaN(fixedMin)) {
            minValue = min;
        } else {
            minValue = fixedMin;
        }

    }

    /**
     * Callable from the animation and pulse threads: invalidation is deferred to handler, and the
     * flag collapses a burst of calls into one post until InvalidateTask clears it.
     */
    final void scheduleRedraw() {
        if (!redrawQueued) {
            redrawQueued = true;
            handler.post(new InvalidateTask(this));
        }
    }

    /**
     * Cancels any pending idle task and timer, then, if idleDelay is set, schedules IdleTimerTask
     * at a fixed rate whose first delay and period are idleDelay plus one animation length; with 3
     * series that is 10000 + 1100 = 11100 ms.
     */
    private void restartIdleTimer() {
        if (idleTask != null) {
            idleTask.cancel();
        }
        if (idleTimer != null) {
            idleTimer.cancel();
            idleTimer = null;
        }
        if (idleDelay > 0L) {
            idleTask = new IdleTimerTask(this);
            long period = idleDelay + getAnimationDuration();
            // Each restart creates a new Timer thread; the earlier Timer is cancelled above.
            idleTimer = new Timer();
            idleTimer.scheduleAtFixedRate(idleTask, period, period);
        }
    }

    private int getLayoutMode() {
        return layoutMode;
    }

    private int getDisplayMode() {
        return displayMode;
    }

    // Each series animates in its own slice of the overall progress, overlapping the previous one.
    protected float getBarProgress(int seriesIndex) {
        float gap = 1.0F / series.size();
        // With 4 series gap is 0.25: series 1 runs from 0.05 to 0.5 and series 2 from 0.3 to 0.75,
        // so at progress 0.4 they read 0.78 and 0.22 while series 0 is already clamped to 1.
        float barStart = seriesIndex * gap - (seriesIndex == 0 ? 0.0F : 0.8F * gap);
        float barEnd = (seriesIndex + 1.0F) * gap;
        float p = Math.min((progress - barStart) / (barEnd - barStart), 1.0F);
        return Math.max(p, 0.0F);
    }

    /**
     * Splits a slice's progress across the series' values in proportion to their share of the
     * non-NaN total, so the values fill in turn; 0 and 1 pass through unchanged. With values 1 and
     * 3 at 0.5, value 0 spans 0 to 0.25 and reads 1, and value 1 spans 0.25 to 1 and reads 0.33.
     */
    protected final float getSegmentFraction(int seriesIndex, int valueIndex, float sliceProgress) {
        if (sliceProgress != 0.0F && sliceProgress != 1.0F) {
            SeriesData s = series.get(seriesIndex);
            int nv = series.get(seriesIndex).values.size();
            float acc = 0.0F;
            float total = 0.0F;
            for (int i = 0; i < nv; ++i) {
                DataValue v = (DataValue) s.values.get(i);
                if (!Float.isNaN(v.value)) {
                    total += v.value;
                }
            }
            float q = 0.0F;
            for (int i = 0; i < nv; ++i) {
                DataValue v = (DataValue) s.values.get(i);
                if (!Float.isNaN(v.value)) {
                    float f = acc / total;
                    float g = (acc + v.value) / total;
                    q = Math.min((sliceProgress - f) / (g - f), 1.0F);
                    q = Math.max(q, 0.0F);
                    if (valueIndex == i) {
                        return q;
                    }
                    acc += v.value;
                }
            }
            // Reached when valueIndex names a NaN value or lies past the end; it returns the
            // fraction of the last non-NaN value.
            return q;
        }
        return sliceProgress;
    }

    /**
     * Appends a series, taking a palette color when seriesColor is -1; its fill is the color
     * tinted into 50..150, its 2-px line the raw color, and its paint tinted into 100..150. Values
     * are copied into new DataValue objects, and the range is recomputed on every call.
     */
    public final int addSeries(String seriesName, int seriesColor, Float[] values) {
        int index = series.size();
        SeriesData s = new SeriesData();
        s.label = seriesName;
        if (isAutoColor(seriesColor)) {
            s.color = nextColor();
        } else {
            s.color = seriesColor;
        }
        s.fillPaint = new Paint();
        s.fillPaint.setAntiAlias(true);
        s.fillPaint.setStyle(Style.FILL);
        s.fillPaint.setColor(tintColor(s.color, 50));

        s.linePaint = new Paint(s.fillPaint);
        s.linePaint.setColor(s.color);
        s.linePaint.setStyle(Style.STROKE);
        s.linePaint.setStrokeWidth(2.0F);
        s.linePaint.setStrokeJoin(Join.ROUND);

        s.paint = new Paint(s.fillPaint);
        s.paint.setColor(tintColor(s.color, 100));

        series.add(index, s);
        for (int i = 0; i < values.length; i++) {
            DataValue v = new DataValue();
            v.value = values[i];
            s.values.add(v);
        }
        recomputeRange();
        return index;
    }

    protected void onDataChanged() {
    }

    /**
     * Read by recomputeRange on the next addSeries and by reset; NaN restores the automatic bound.
     */
    public final void setFixedMax(float max) {
        fixedMax = max;
    }

    /**
     * Tick spacing starts at 10 to the power of the integer part of log10 of the larger absolute
     * bound, at least 1. It is halved when fewer than 2 steps fit and doubled when more than 10
     * would. Example: range 0..15 gives 10, halved to 5, with ticks at 0, 5, 10 and 15.
     */
    protected final void drawAxisTicks(Canvas c, RectF area) {
        float valueRange = maxValue - minValue;
        int tickSpacing = (int) Math.pow(10.0D, (int) Math.max((float) Math.log10(Math.abs(maxValue)),
                (float) Math.log10(Math.abs(minValue))));
        tickSpacing = Math.max(tickSpacing, 1);
        if (valueRange / tickSpacing < 2.0F && tickSpacing > 1) {
            tickSpacing /= 2;
        }
        if (valueRange / tickSpacing > 10.0F) {
            tickSpacing <<= 1;
        }
        float left = area.left - (float) getUnitSize() / 2.0F;
        // Rounds minValue toward zero to a multiple of the spacing; with minValue 20 and spacing
        // 100 the first tick is 0.
        float firstTick = minValue - (int) minValue % tickSpacing;
        for (float v = firstTick; v <= maxValue; v += tickSpacing) {
            // Linear map that puts minValue on area.bottom and maxValue on area.top.
            float y = area.bottom - (v - minValue) / valueRange * area.height();
            c.drawLine(left, y, area.left, y, paints.gridPaint);
            String label = formatNumber(v);
            // Labels are right-aligned three quarters of a unit left of the plot; textY adds a
            // third of the text size to center the digits on the tick line.
            float x = area.left - 1.5F * ((float) getUnitSize() / 2.0F);
            float textY = y + paints.rightTextPaint.getTextSize() / 3.0F;
            drawOutlinedText(c, label, x, textY, paints.rightTextPaint, paints.rightShadowPaint);
            c.drawLine(left, y, area.right, y, paints.gridPaint);
        }
    }

    /**
     * Divides the plot width into one equal column per entry and centers each non-null label in
     * its column, one text size below the plot bottom.
     */
    protected void drawXLabels(Canvas c, RectF plotRect, RectF labelsArea) {
        int n = entries.size();
        float labelWidth = plotRect.width() / n;
        for (int i = 0; i < n; ++i) {
            RectF labelArea = new RectF(plotRect);
            labelArea.left = labelArea.left + i * labelWidth;
            labelArea.right = labelArea.left + labelWidth;
            labelArea.top = plotRect.bottom;
            labelArea.bottom = labelsArea.bottom;
            SeriesStyle e = entries.get(i);
            if (e.label != null) {
                float x = labelArea.centerX();
                float y = labelArea.top + paints.textPaint.getTextSize();
                drawOutlinedText(c, e.label, x, y, paints.textPaint, paints.shadowPaint);
            }
        }
    }

    /**
     * Fills plotRect, legendRect and bounds for layoutMode 0 or 1; other modes leave the
     * rectangles as passed. The axis gutter is one unit plus the width of the formatted maxValue,
     * and the plot keeps two units above it and one unit below, or two units when the axis is on.
     */
    protected final void computeLayout(RectF plotRect, RectF legendRect, RectF bounds) {
        float axisWidth;
        float bottomMargin;
        if (getLayoutMode() == 0) {
            legendRect.left = 0.0F;
            legendRect.right = 0.0F;
            legendRect.top = 0.0F;
            legendRect.bottom = 0.0F;

            bounds.left = 0.0F;
            bounds.top = 0.0F;
            bounds.right = getWidth();
            bounds.bottom = getHeight();

            axisWidth = 0.0F;
            bottomMargin = 0.0F;
            if (isAxisEnabled()) {
                axisWidth = getUnitSize()
                        + paints.rightTextPaint.measureText(formatNumber(maxValue));
                bottomMargin = getUnitSize();
            }

            plotRect.left = bounds.left + axisWidth;
            plotRect.top = bounds.top + 2.0F * getUnitSize();
            plotRect.right = bounds.right;
            plotRect.bottom = bounds.bottom - getUnitSize() - bottomMargin;
        } else if (getLayoutMode() == 1) {
            int legendMaxWidth = getWidth() / 3;
            float legendWidth = measureLabelWidth();
            float rowHeight = 1.5F * getUnitSize();
            float colorBoxWidth = 2.0F * getUnitSize();
            float margin = 2.0F * getUnitSize();
            // One 1.5-unit row per visible item plus one unit of padding above and below, matching
            // the row placement in drawLegend.
            float legendHeight = rowHeight * getVisibleCount() + 2.0F * getUnitSize();

            // Legend width is the widest label plus four units, capped at a third of the view:
            // with 20-px units, a 900-px view and a 100-px label it is 180 px, starting at x =
            // 720.
            legendRect.left = getWidth() - Math.min(legendWidth + margin + colorBoxWidth, legendMaxWidth);
            legendRect.right = getWidth();
            legendRect.top = (getHeight() - legendHeight) / 2.0F;
            legendRect.bottom = legendRect.top + legendHeight;

            bounds.left = 0.0F;
            bounds.top = 0.0F;
            bounds.right = legendRect.left;
            bounds.bottom = getHeight();

            axisWidth = 0.0F;
            bottomMargin = 0.0F;
            if (isAxisEnabled()) {
                axisWidth = getUnitSize()
                        + paints.rightTextPaint.measureText(formatNumber(maxValue));
                bottomMargin = getUnitSize();
            }

            plotRect.left = bounds.left + axisWidth;
            plotRect.top = bounds.top + 2.0F * getUnitSize();
            plotRect.right = bounds.right;
            plotRect.bottom = bounds.bottom - getUnitSize() - bottomMargin;
        }
    }

    /**
     * Rebuilds entries in two passes: first one entry per label with paints made at once, then
     * colors assigned by index. The second pass appends unlabelled entries when there are more
     * colors than labels and takes a palette color for -1. Entries beyond the color list keep
     * their first-pass paints.
     */
    public final void setData(ArrayList<String> labels, ArrayList<Integer> colors) {
        entries.clear();
        for (int i = 0; i < labels.size(); ++i) {
            SeriesStyle e = new SeriesStyle();
            entries.add(e);
            e.label = labels.get(i);
            initEntryPaints(e);
        }
        for (int i = 0; i < colors.size(); ++i) {
            SeriesStyle e = null;
            if (i < entries.size()) {
                e = entries.get(i);
            } else {
                e = new SeriesStyle();
                entries.add(e);
            }
            e.color = colors.get(i);
            if (isAutoColor(e.color)) {
                assignDefaultColor(e);
            }
            initEntryPaints(e);
        }
    }

    /**
     * Clears the series; maxValue and minValue are reset only when fixed bounds exist, otherwise
     * they keep the previous data's range until the next addSeries.
     */
    public final void reset() {
        series.clear();
        if (!Float.isNaN(fixedMax)) {
            maxValue = fixedMax;
        }
        if (!Float.isNaN(fixedMin)) {
            minValue = fixedMin;
        }
        scheduleRedraw();
    }

    public final void setFixedMin(float min) {
        fixedMin = min;
    }

    public final void setLayoutMode(int mode) {
        layoutMode = mode;
        postInvalidate();
    }

    /**
     * Draws nothing in layout mode 0. Otherwise it outlines the legend inset by half a unit and
     * draws one row per visible item: a one-unit color box trimmed by a quarter unit top and
     * bottom, then the label 1.5 units to the right.
     */
    protected final void drawLegend(Canvas c, RectF legendRect) {
        if (getLayoutMode() == 0) {
            return;
        }
        RectF border = new RectF(legendRect);
        border.left += getUnitSize() / 2.0F;
        border.top += getUnitSize() / 2.0F;
        border.right -= getUnitSize() / 2.0F;
        border.bottom -= getUnitSize() / 2.0F;
        c.drawRect(border, paints.gridPaint);
        int count = getVisibleCount();
        float rowHeight = 1.5F * getUnitSize();
        float colorBoxWidth = 1.0F * getUnitSize();
        float paddingTop = 2.0F * getUnitSize();
        float paddingLeft = 2.0F * getUnitSize();
        for (int i = 0; i < count; ++i) {
            SeriesStyle e = getEntry(i);
            if (e != null) {
                RectF rowRect = new RectF();
                rowRect.left = legendRect.left + paddingLeft / 2.0F;
                rowRect.top = legendRect.top + i * rowHeight + paddingTop / 2.0F;
                rowRect.right = legendRect.right - paddingLeft / 2.0F;
                rowRect.bottom = rowRect.top + rowHeight;

                RectF colorBoxRect = new RectF(rowRect);
                colorBoxRect.right = colorBoxRect.left + (float) getUnitSize();
                colorBoxRect.top += (float) getUnitSize() / 4.0F;
                colorBoxRect.bottom -= (float) getUnitSize() / 4.0F;
                Paint p = new Paint();
                p.setAntiAlias(true);
                p.setStyle(Style.FILL);
                p.setColor(e.color);
                c.drawRect(colorBoxRect, p);
                RectF labelRect = new RectF(rowRect);
                labelRect.left = (float) (labelRect.left + 1.5D * (double) getUnitSize());
                // Recolors the shared legendTextPaint for each row, so it keeps the last row's
                // color afterwards.
                paints.legendTextPaint.setColor(MomlUtils.desaturateColor(e.color));
                float textX = labelRect.left;
                float textY = labelRect.centerY() + paints.legendTextPaint.getTextSize() / 3.0F;
                if (e.label != null) {
                    c.drawText(e.label, textX, textY, paints.legendTextPaint);
                }
            }
        }
    }

    /**
     * Draws only the left and bottom axis lines of the plot, using the grid paint.
     */
    protected void drawFrame(Canvas c, RectF plotRect, RectF bounds) {
        if (!axisEnabled) {
            return;
        }
        c.drawLine(plotRect.left, plotRect.top, plotRect.left, plotRect.bottom, paints.gridPaint);
        c.drawLine(plotRect.left, plotRect.bottom, plotRect.right, plotRect.bottom, paints.gridPaint);
    }

    /**
     * Ten density-independent pixels rounded to whole pixels, e.g. 15 at density 1.5; cached in
     * the static field so later calls skip the lookup.
     */
    final float getUnitSize() {
        if (unitSize == 0) {
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            unitSize = (int) (10.0F * metrics.density + 0.5F);
        }
        return (float) unitSize;
    }

    public final void setDisplayMode(int mode) {
        displayMode = mode;
        postInvalidate();
    }

    /**
     * 200 ms per series plus 500 ms, e.g. 1100 ms for 3 series; this value also lengthens the idle
     * period.
     */
    public long getAnimationDuration() {
        return 200 * series.size() + 500;
    }

    /**
     * Requires View.VISIBLE (0) and a screen that is on. When the parent is a MOMLUIFrameLayout,
     * it also requires that layout's activity event manager to report debug enabled.
     */
    final boolean isVisibleOnScreen() {
        if (getVisibility() != 0) {
            return false;
        }
        ViewParent view = getParent();
        if (view instanceof MOMLUIFrameLayout) {
            MOMLUIFrameLayout frameLayout = (MOMLUIFrameLayout) view;
            if (!frameLayout.getMomlContext().getActivityEventManager().getDebugEnabled()) {
                return false;
            }
        }
        PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        if (!pm.isScreenOn()) {
            return false;
        }
        return true;
    }

    /**
     * Ignored while an animation runs (progress not 1) or when the view is not on screen.
     * animStart and animEnd are set before the thread starts because AnimationTask reads them on
     * its first pass.
     */
    public void startAnimation() {
        if (progress != 1.0F) {
            return;
        }
        if (!isVisibleOnScreen()) {
            return;
        }
        progress = 0.0F;
        animStart = System.currentTimeMillis();
        animEnd = animStart + getAnimationDuration();
        (new Thread(new AnimationTask(this))).start();
    }

    /**
     * Turns on idle replay with a 10 s delay; later touches restart the countdown through
     * onTouchEvent.
     */
    public final void startIdleTimer() {
        idleDelay = 10000L;
        restartIdleTimer();
    }

    /**
     * Sets pulseLevel to 0 before the thread starts, so a second call returns early instead of
     * starting another PulseTask.
     */
    public final void startPulse() {
        if (pulseLevel >= 0.0F) {
            return;
        }
        pulseLevel = 0.0F;
        (new Thread(new PulseTask(this))).start();
    }

    public final void hideAxis() {
        axisEnabled = false;
        postInvalidate();
    }

    public final boolean isAxisEnabled() {
        return axisEnabled;
    }

    public final float getFixedMax() {
        return fixedMax;
    }

    public final float getFixedMin() {
        return fixedMin;
    }

    /**
     * Sets the destroyed flag that ends PulseTask's loop and cancels the idle timer.
     */
    public final void destroy() {
        destroyed = true;
        if (idleTask != null) {
            idleTask.cancel();
        }
        if (idleTimer != null) {
            idleTimer.cancel();
            idleTimer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF plotRect = new RectF();
        RectF labelsRect = new RectF();
        RectF legendRect = new RectF();
        // computeLayout's second and third parameters are the legend and the bounds, so labelsRect
        // receives the legend area and legendRect the chart bounds.
        computeLayout(plotRect, labelsRect, legendRect);
        if (isAxisEnabled()) {
            drawFrame(canvas, plotRect, legendRect);
        }
        drawLegend(canvas, labelsRect);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Sets every text paint to one unit, so text, legend rows and axis gutters scale together.
        super.onLayout(changed, left, top, right, bottom);
        if (paints.legendTextPaint != null) {
            paints.legendTextPaint.setTextSize(getUnitSize());
        }
        if (paints.textPaint != null) {
            paints.textPaint.setTextSize(getUnitSize());
        }
        if (paints.shadowPaint != null) {
            paints.shadowPaint.setTextSize(getUnitSize());
        }
        if (paints.rightTextPaint != null) {
            paints.rightTextPaint.setTextSize(getUnitSize());
        }
        if (paints.rightShadowPaint != null) {
            paints.rightShadowPaint.setTextSize(getUnitSize());
        }
        if (paints.centerTextPaint != null) {
            paints.centerTextPaint.setTextSize(getUnitSize());
        }
        if (paints.centerShadowPaint != null) {
            paints.centerShadowPaint.setTextSize(getUnitSize());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch pushes back the idle replay; nothing is scheduled unless startIdleTimer has
        // set idleDelay.
        restartIdleTimer();
        return super.onTouchEvent(event);
    }

}
