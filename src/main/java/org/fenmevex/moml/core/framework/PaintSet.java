package org.fenmevex.moml.core.framework;

import android.graphics.Paint;

/**
 * The paints a chart view draws with.
 */
public final class PaintSet {
	public Paint gridPaint;
	public Paint axisPaint;
	public Paint textPaint;
	public Paint shadowPaint;
	public Paint legendTextPaint;
	public Paint labelPaint;
	public Paint labelShadowPaint;
	public Paint labelOutlinePaint;
	public Paint valuePaint;
	public Paint valueOutlinePaint;
	public Paint textOutlinePaint;
	public Paint centerTextPaint;
	public Paint centerShadowPaint;
	public Paint rightTextPaint;
	public Paint rightShadowPaint;
	public Paint highlightPaint;
}
