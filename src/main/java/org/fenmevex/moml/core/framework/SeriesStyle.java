/*
 * Per-series styling; the point chart draws joining lines with linePaint and dots with fillPaint.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Paint;

class SeriesStyle {
    public int color;
    public String label;
    public Paint linePaint;
    public Paint paint;
    public Paint fillPaint;
    public boolean visible;
}
