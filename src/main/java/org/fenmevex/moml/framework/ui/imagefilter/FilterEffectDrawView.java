package org.fenmevex.moml.framework.ui.imagefilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

/**
 * Builds, for a source bitmap of a given size, a view that draws it with one image filter effect
 * (FilterEffectApplier draws the view into a bitmap).
 */
public class FilterEffectDrawView {
	private Context context;
	private Bitmap sourceBitmap;
	private int viewWidth;
	private int viewHeight;

	public FilterEffectDrawView(Context context) {
		this.context = context;
	}

	public void reset() {
	}

	public void setSourceBitmap(Bitmap bitmap) {
		this.sourceBitmap = bitmap;
	}

	public void setViewSize(int width, int height) {
		this.viewWidth = width;
		this.viewHeight = height;
	}

	public View getNormalView() {
		throw new UnsupportedOperationException("Layout and the basic controls");
	}

	public View getGrayScaleView() {
		throw new UnsupportedOperationException("Layout and the basic controls");
	}

	public View getSepiaView() {
		throw new UnsupportedOperationException("Layout and the basic controls");
	}

	public View getColorBalanceView() {
		throw new UnsupportedOperationException("Layout and the basic controls");
	}

	public View getVignetteView() {
		throw new UnsupportedOperationException("Layout and the basic controls");
	}

	public View getVintageView() {
		throw new UnsupportedOperationException("Layout and the basic controls");
	}

	public View getBlurView() {
		throw new UnsupportedOperationException("Layout and the basic controls");
	}

	public View getColorfulView() {
		throw new UnsupportedOperationException("Layout and the basic controls");
	}

	public View getLomoView() {
		throw new UnsupportedOperationException("Layout and the basic controls");
	}

	public View getAutoBalanceView(Bitmap source) {
		throw new UnsupportedOperationException("Layout and the basic controls");
	}

	public View getHdrView(Bitmap source) {
		throw new UnsupportedOperationException("Layout and the basic controls");
	}

	public View getMonoPlusView(Bitmap source) {
		throw new UnsupportedOperationException("Layout and the basic controls");
	}
}
