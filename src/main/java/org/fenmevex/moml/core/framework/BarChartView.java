/*
 * Draws a bar chart of pseudo-3D bars, one group per series and one bar per entry, on the axes
 * laid out by ChartView. onDraw computes each bar's animated height from progress, eases it
 * through the shared interpolator, and fills a front face, a slanted right face and a top face. A
 * pulseLevel sweep passes a white glow across the bars one after another. drawFrame adds the x
 * labels and ticks, and onDataChanged advances frameIndex.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;

public final class BarChartView extends ChartView {
	
	private int frameIndex = 0;

	public BarChartView(Context context) {
		super(context);
	}

	/**
	 * Function to draw the pulsing glow.
	 * 
	 * completion - progress of the glow sweeping across the bar (0 - start, 1 - end)
	 */
	private void drawShine(Canvas canvas, RectF bounds, float completion) {
		// The glow is drawn only while pulseLevel is positive; the clip keeps the gradient inside
		// the bar.
		if (pulseLevel > 0) {
			canvas.save();

			canvas.clipRect(bounds);

			// The gradient's left edge moves from one bar width before the bar to its right edge,
			// e.g. w=100, bounds.left=0: completion 0 gives -100, 0.5 gives 0, 1 gives 100.
			float w = bounds.width(), left = bounds.left + completion * (w + w) - w;

			GradientDrawable drawable = 
				new GradientDrawable(
					GradientDrawable.Orientation.LEFT_RIGHT, 
					new int[] { 
						Color.argb(0, 255, 255, 255), 
						Color.argb(192, 255, 255, 255), 
						Color.argb(0, 255, 255, 255) 
					}
				);

			drawable.setCornerRadius(0f);
	        drawable.setBounds((int)left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);
	        drawable.draw(canvas);

	        canvas.restore();
		}
	}

	@Override
	protected final void onDataChanged() {
		// This guard also prevents a modulo by zero on the next lines.
		if (series.size() == 0 || series.get(0).values.size() == 0)
			return;

		int numSeries = series.size();
        int numEntries = series.get(0).values.size();
        // Pre-increments, then wraps, e.g. 2 series with 3 entries cycle frameIndex through 0..5.
        this.frameIndex = ++this.frameIndex % (numSeries * numEntries);
	}

	@Override
	protected final void drawXLabels(Canvas canvas, RectF axes, RectF stepSize) {
		int numSeries = series.size();
        int numEntries = series.get(0).values.size();

		float h = axes.height();
		// Each series gets an equal group width with a 1/20 margin, e.g. width 400, 2 series: size
		// 200, space 10; 4 entries then give w 45 and barWidth 10.125.
		float size = (axes.width()) / numSeries, space = size / 20f;
		float w = ((size - (2f * space)) / numEntries), width = w - (w / 10f);
		float barWidth = (width / 4f);

    	for (int i = 0; i < numSeries; i++) {
    		SeriesData vals = series.get(i);

    		// Unlabeled series label each bar with its entry style's label; labeled series get one
    		// label centred under the whole group.
    		if (vals.label == null || vals.label.equals("")) {
	    		for (int j = 0; j < numEntries; j++) {
	        		RectF bar = new RectF(axes);
	        		bar.left += (size * i) + space + (j * w) - barWidth;
	        		bar.right = bar.left + w;
	        		bar.top = axes.bottom;
	        		bar.bottom = stepSize.bottom;
	    			
	        		SeriesStyle style = entries.get(j);
	        		
	        		if (style.label != null) {
	        			drawOutlinedText(canvas, style.label, bar.centerX(), bar.top + paints.labelPaint.getTextSize(), paints.labelPaint, paints.labelOutlinePaint);
	        		}
	        	}
    		} else {
    			RectF bar = new RectF(axes);
	        	bar.left += size * i;
	        	bar.right = bar.left + size;
	    		bar.top = axes.bottom;
	        	bar.bottom = stepSize.bottom;
    			
        		if (vals.label != null) {
        			drawOutlinedText(canvas, vals.label, bar.centerX(), bar.top + paints.labelPaint.getTextSize(), paints.labelPaint, paints.labelOutlinePaint);
        		}
    		}
    	}
	}

	/**
	 * Function called by the parent class to draw the chart frame
	 */
	@Override
	protected final void drawFrame(final Canvas canvas, final RectF padding, RectF axes) {
		super.drawFrame(canvas, padding, axes);
		this.drawXLabels(canvas, padding, axes);
		this.drawAxisTicks(canvas, padding);
	}

	/**
	 * Draws the animated 3D bars with their value captions
	 */
	@Override
	protected final void onDraw(Canvas canvas) {
        // Caption text is reset to the unit size before the base draw; later bars shrink it per
        // bar.
        float textSize = this.getUnitSize();

        paints.valuePaint.setTextSize(textSize);
		paints.valueOutlinePaint.setTextSize(textSize);

		super.onDraw(canvas);

		if (series.size() == 0 || series.get(0).values.size() == 0)
			return;

		RectF axes = new RectF();

		// Compute frame bounds
		this.computeLayout(axes, new RectF(), new RectF());

		int numSeries = series.size();
        int numEntries = series.get(0).values.size();

		float h = axes.height();
		float seriesWidth = (axes.width()) / numSeries;
		float range = h;
		float size = seriesWidth, space = size / 20f;
		float w = ((size - (2f * space)) / numEntries), width = w - (w / 10f);
		float barWidth = (width / 4f);

		float shadowSize = Math.min(barWidth, this.getUnitSize());

		float pr = pulseLevel;

    	for (int i = 0; i < numSeries; i++) {
    		SeriesData data = series.get(i);

    		// Each series animates over its own window of progress, overlapping the previous one
    		// by 0.8 of a slot, e.g. 2 series: series 0 over 0..0.5, series 1 over 0.1..1.
    		float stt = (1f / (float)numSeries) * 0.8f;
    		float edd = 1f;

    		if (i == 0)
    			stt = 0f;

    		stt = ((float)i * (1f / (float)numSeries)) - stt;
    		edd = ((float)(i + 1) * (1f / (float)numSeries));

    		// Fraction of this series' window already covered by progress, clamped to 0..1.
    		edd = Math.min((this.progress - stt) / (edd - stt), 1f);
    		edd = Math.max(edd, 0f);
        	
    		float val = InterpolatorFactory.getInstance().getInterpolator().getInterpolation(edd);

    		float totalValue = 0f;
    		// NaN values are left out of the total so they take no share of the animation.
    		for (int j = 0; j < numEntries; j++) {
    			DataValue entry = data.values.get(j);

    			// ignore ignorable data values
    			if (Float.isNaN(entry.value)) continue;
    			totalValue += entry.value;
    		}

    		float cumulativeValue = 0f;
        	for (int j = 0; j < numEntries; j++) {
        		DataValue entry = data.values.get(j);
        		SeriesStyle style = entries.get(j);

        		float value = entry.value;

        		// ignore ignorable data values
        		if (Float.isNaN(value)) continue;

        		float ev = val;
        		// With one series the bars grow in turn, each over its value's share of the eased
        		// progress, e.g. values 1 and 3: the second bar grows while val runs 0.25..1, so
        		// val 0.5 gives 3 × (0.25/0.75) = 1.
        		if (numSeries == 1) {
        			float old = cumulativeValue / totalValue;
        			float cur = (cumulativeValue + entry.value) / totalValue;

        			ev = Math.min((val - old) / (cur - old), 1f);
        			ev = Math.max(ev, 0f);
        			ev = entry.value * ev;
        		} else {
        			// With several series every bar in the group scales by the same eased
        			// fraction.
        			ev = entry.value * ev;
        		}

        		RectF bar = new RectF(axes);
        		bar.left += (seriesWidth * i) + space + (j * w);
        		bar.right = bar.left + w;

        		cumulativeValue += entry.value;
        		// Maps ev from minValue..maxValue onto the axes height, e.g. min 0, max 10, height
        		// 200, ev 5 puts the top 100 above the bottom.
        		bar.top = bar.bottom - (ev - (this.minValue)) / (maxValue - minValue) * range;

        		// Bar fill
        		RectF face = new RectF(bar);
        		// Narrows the front face so the slanted right face fits inside the slot.
        		face.right -= (w / 10f) + barWidth;
        		canvas.drawRect(face, style.fillPaint);
        		
        		// Pulsing shine
        		float ss = ((1f / (float)numSeries) / numEntries);
        		// pulseLevel is split into equal slots, one per bar in series-major order, e.g. 2
        		// series × 3 entries: bar (1,0) owns 0.5..0.667, and pr 0.583 gives sv 0.5.
        		float en = (ss * (i * numEntries + j + 1));
            	ss = (ss * (i * numEntries + j));

            	if (pr >= ss && pr < en) {
            		float sv = (pr - ss) / (en - ss);
            		this.drawShine(canvas, face, sv);
            	}
        		
        		// Bar right face
        		Path barRight = new Path();
        		// Parallelogram shifted barWidth right and shadowSize up, giving the side depth.
        		barRight.moveTo(face.right, face.top);
        		barRight.lineTo(face.right + barWidth, face.top - shadowSize);
        		barRight.lineTo(face.right + barWidth, face.bottom - shadowSize);
        		barRight.lineTo(face.right, face.bottom);
        		barRight.close();
        		canvas.drawPath(barRight, style.paint);
        		
        		// Bar top face
        		Path barTop = new Path();
        		barTop.moveTo(face.left, face.top);
        		barTop.lineTo(face.left + barWidth, face.top - shadowSize);
        		barTop.lineTo(face.right + barWidth, face.top - shadowSize);
        		barTop.lineTo(face.right, face.top);
        		barTop.close();
        		canvas.drawPath(barTop, style.paint);

        		// Bar caption
        		int len = Math.max(("" + maxValue).length(), ("" + minValue).length());
        		float ls = Math.min((w / len) * 2f, textSize);

        		this.paints.valuePaint.setTextSize(ls);
				this.paints.valueOutlinePaint.setTextSize(ls);

        		// Skips the caption while the bar has no positive animated height; formatValue
        		// receives both the final and the current value.
        		if (ev > 0)
        			this.drawOutlinedText(canvas, this.formatValue(entry.value, ev), face.left + face.width() / 2f, face.top - shadowSize - ls / 4f, this.paints.valuePaint, this.paints.valueOutlinePaint);
        	}
    	}
	}
}
