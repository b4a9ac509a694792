package org.fenmevex.moml.framework.ui.imagefilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.View;

import org.fenmevex.moml.core.framework.ColorFilterEffects;
import org.fenmevex.moml.core.framework.PixelFilter;

/**
 * Builds, for a source bitmap of a given size, a view that draws it with one image filter effect
 * (FilterEffectApplier draws the view into a bitmap).
 */
public class FilterEffectDrawView {
	private Context context;
	private Bitmap sourceBitmap;
	private int viewWidth;
	private int viewHeight;
	/**
	 * One view serves every effect. The paint's filter and the vignette flag stay until reset(),
	 * so a later effect without reset keeps them.
	 */
	private EffectView view;

	public FilterEffectDrawView(Context context) {
		this.context = context;
		this.view = new EffectView(context);
	}

	/**
	 * Draws the bitmap stretched to the view size through the paint's colour filter; a vignette
	 * then darkens the edges with a radial gradient from the centre.
	 */
	private class EffectView extends View {
		private Bitmap bitmap;
		private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		private boolean vignette;

		EffectView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (bitmap == null) return;
			// Drawn to the set view size, not the bitmap's own size; with no size set, the bounds
			// are empty.
			Rect bounds = new Rect(0, 0, viewWidth, viewHeight);
			canvas.drawBitmap(bitmap, null, bounds, paint);
			if (vignette) {
				Paint shade = new Paint();
				// The radius is 0.75 of the longer side. At 400x300 the centre is (200,150) and
				// the radius 300. The image is clear up to 135 px, then darkens to alpha 0xB0, and
				// CLAMP keeps the corners at that shade.
				shade.setShader(new RadialGradient(viewWidth / 2f, viewHeight / 2f, Math.max(viewWidth, viewHeight) * 0.75f,
						new int[] { 0x00000000, 0x00000000, 0xB0000000 }, new float[] { 0f, 0.45f, 1f }, Shader.TileMode.CLAMP));
				canvas.drawRect(bounds, shade);
			}
		}
	}

	private View show(Bitmap bitmap) {
		// Only the bitmap is swapped; the view is not invalidated here.
		view.bitmap = bitmap;
		return view;
	}

	public void reset() {
		view.bitmap = null;
		view.paint.setColorFilter(null);
		view.vignette = false;
	}

	public void setSourceBitmap(Bitmap bitmap) {
		this.sourceBitmap = bitmap;
	}

	public void setViewSize(int width, int height) {
		this.viewWidth = width;
		this.viewHeight = height;
	}

	public View getNormalView() {
		return show(sourceBitmap);
	}

	public View getGrayScaleView() {
		ColorFilterEffects.gray(view.paint);
		return show(sourceBitmap);
	}

	public View getSepiaView() {
		ColorFilterEffects.sepia(view.paint);
		return show(sourceBitmap);
	}

	public View getColorBalanceView() {
		ColorFilterEffects.balance(view.paint);
		return show(sourceBitmap);
	}

	public View getVignetteView() {
		view.vignette = true;
		return show(sourceBitmap);
	}

	public View getVintageView() {
		ColorFilterEffects.vintage(view.paint);
		view.vignette = true;
		return show(sourceBitmap);
	}

	/** A 3x3 box blur of the source's pixels. */
	public View getBlurView() {
		// Needs a source bitmap set, and gives a new bitmap each call. The pixel array is w*h
		// ints, so 1000x1000 takes 4 MB.
		int w = sourceBitmap.getWidth();
		int h = sourceBitmap.getHeight();
		int[] pix = new int[w * h];
		sourceBitmap.getPixels(pix, 0, w, 0, 0, w, h);
		PixelFilter pf = new PixelFilter(w, h, pix);
		pf.blur();
		return show(Bitmap.createBitmap((int[]) pf.getPixels(), 0, w, w, h, Bitmap.Config.ARGB_8888));
	}

	public View getColorfulView() {
		ColorFilterEffects.colorful(view.paint);
		return show(sourceBitmap);
	}

	public View getLomoView() {
		ColorFilterEffects.lomo(view.paint);
		view.vignette = true;
		return show(sourceBitmap);
	}

	/** The source is already contrast-stretched (HistogramStretcher). */
	public View getAutoBalanceView(Bitmap source) {
		// Draws the given bitmap, not the stored source.
		return show(source);
	}

	/** The source is already sharpened (PixelFilter); the contrast is raised over it. */
	public View getHdrView(Bitmap source) {
		ColorFilterEffects.balance(view.paint);
		return show(source);
	}

	/** The source's colours are already toned (PixelFilter.enhanceColor). */
	public View getMonoPlusView(Bitmap source) {
		return show(source);
	}
}
