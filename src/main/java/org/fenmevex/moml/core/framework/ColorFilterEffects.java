package org.fenmevex.moml.core.framework;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Colour effects of image filters: each sets a ColorMatrixColorFilter on the paint the image is
 * drawn with. A colour filter has no position, so vignette darkens the whole image.
 */
public final class ColorFilterEffects {
	private ColorFilterEffects() {
	}

	// contrast c around mid grey, then saturation s, then per-channel scale
	private static void apply(Paint paint, float c, float s, float r, float g, float b) {
		// The offset keeps mid grey fixed: with c = 1.1, o = -12.75, so 127.5 * 1.1 - 12.75 =
		// 127.5.
		float o = 127.5F * (1.0F - c);
		ColorMatrix matrix = new ColorMatrix(new float[] {
				c, 0, 0, 0, o,
				0, c, 0, 0, o,
				0, 0, c, 0, o,
				0, 0, 0, 1, 0 });
		ColorMatrix saturation = new ColorMatrix();
		// 0 gives grey, 1 leaves colour unchanged, and above 1 strengthens it.
		saturation.setSaturation(s);
		// postConcat applies saturation after contrast, and the scale after both.
		matrix.postConcat(saturation);
		ColorMatrix scale = new ColorMatrix();
		scale.setScale(r, g, b, 1.0F);
		matrix.postConcat(scale);
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
	}

	public static void balance(Paint paint) {
		apply(paint, 1.1F, 1.0F, 1.0F, 1.0F, 1.0F);
	}

	public static void colorful(Paint paint) {
		apply(paint, 1.0F, 1.6F, 1.0F, 1.0F, 1.0F);
	}

	public static void gray(Paint paint) {
		apply(paint, 1.0F, 0.0F, 1.0F, 1.0F, 1.0F);
	}

	public static void lomo(Paint paint) {
		apply(paint, 1.25F, 1.3F, 1.0F, 1.0F, 0.9F);
	}

	public static void sepia(Paint paint) {
		// Saturation 0 first makes the image grey; the scale then lowers green and blue to tint
		// it.
		apply(paint, 1.0F, 0.0F, 1.0F, 0.95F, 0.82F);
	}

	public static void smooth(Paint paint) {
		apply(paint, 0.9F, 0.9F, 1.0F, 1.0F, 1.0F);
	}

	public static void vignette(Paint paint) {
		apply(paint, 1.1F, 1.0F, 0.85F, 0.85F, 0.85F);
	}

	public static void vintage(Paint paint) {
		apply(paint, 0.9F, 0.5F, 1.1F, 1.0F, 0.8F);
	}
}
