package org.fenmevex.moml.core.framework;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * The paints a chart view draws with. ChartView sets up the grid, axis, text, shadow, legend,
 * right and center paints; the caption, value and highlight paints the chart types use are made
 * here: dark centred text over a light outline, and a half-transparent white highlight.
 */
public final class PaintSet {
	/**
	 * These stay null until ChartView sets them.
	 */
	public Paint gridPaint;
	public Paint axisPaint;
	public Paint textPaint;
	public Paint shadowPaint;
	public Paint legendTextPaint;
	/**
	 * Opaque near-black. The outline and shadow paints below use white at alpha 80 of 255, about
	 * 31%.
	 */
	public Paint labelPaint = text(Color.argb(255, 23, 23, 24));
	public Paint labelShadowPaint = text(Color.argb(80, 255, 255, 255));
	public Paint labelOutlinePaint = text(Color.argb(80, 255, 255, 255));
	public Paint valuePaint = text(Color.argb(255, 23, 23, 24));
	public Paint valueOutlinePaint = text(Color.argb(80, 255, 255, 255));
	public Paint textOutlinePaint = text(Color.argb(80, 255, 255, 255));
	public Paint centerTextPaint;
	public Paint centerShadowPaint;
	public Paint rightTextPaint;
	public Paint rightShadowPaint;
	/**
	 * White at alpha 128, about half transparent.
	 */
	public Paint highlightPaint = text(Color.argb(128, 255, 255, 255));

	private static Paint text(int color) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		// With centred text, the x given to drawText is the middle of the text.
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(color);
		return paint;
	}
}
