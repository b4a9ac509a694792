/*
 * Stretches each colour channel of a bitmap so that its busy range spans 0 to 255. The constructor
 * copies the pixels out, stretchContrast rewrites that copy in place, and rebuildBitmap wraps the
 * current pixels in a new bitmap of the source's config. stretchContrast must therefore run before
 * rebuildBitmap for the result to differ from the input, and repeated stretches work on pixels
 * that were already stretched.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.graphics.Color;

public final class HistogramStretcher {

	private Bitmap bitmap;
	private int[] pixels, originalPixels;
	private Bitmap.Config config;
	private int width, height;

	/**
	 * Reads the pixels twice, one copy to rewrite and one kept as read; the blank bitmap made here
	 * is the one the first rebuildBitmap recycles.
	 */
	public HistogramStretcher(final Bitmap bitmap) {
		try {
			this.width = bitmap.getWidth();
			this.height = bitmap.getHeight();
			this.pixels = new int[width * height];
			this.originalPixels = new int[width * height];
			bitmap.getPixels(this.pixels, 0, width, 0, 0, width, height);
			bitmap.getPixels(this.originalPixels, 0, width, 0, 0, width, height);
			this.config = bitmap.getConfig();
			this.bitmap = Bitmap.createBitmap(width, height, this.config);
		} catch (OutOfMemoryError e) {
		}
	}

	private static int max(final int a, final int b) {
		return (a > b) ? a : b;
	}
	
	private static int min(final int a, final int b) {
		return (a < b) ? a : b;
	}
	
	/**
	 * Recycling releases the bitmap returned by the previous call, so a caller must stop using it
	 * once this runs again.
	 */
	public Bitmap rebuildBitmap() {
		this.bitmap.recycle();
		this.bitmap = null;
		System.gc();
		this.bitmap = Bitmap.createBitmap(this.pixels, this.width, this.height, this.config); 	
		return this.bitmap;
	}

	public void stretchContrast() {
		
		int pixel;
		int[][] arrHistogram = new int[3][256];
		int[] arrCount = new int[3];
		int[] arrlow = new int[3];
		int[] arrhigh = new int[3];
		float[] arrScale = new float[3];
		int[] rgb = new int[3];
		// Minimum bin count for a level to count as part of the range, scaled by width alone: a
		// 400-pixel-wide image needs 40 pixels.
		float threshold = (float) ((width * width) / 4000.0);

		// initialize
		for (int i = 0; i < 255; i++) {
			arrHistogram[0][i] = 0;
			arrHistogram[1][i] = 0;
			arrHistogram[2][i] = 0;
		}

		// calculate histogram
		for (int i = 0; i < width * height; i++) {
			pixel = pixels[i];
			arrHistogram[0][Color.red(pixel)]++;
			arrHistogram[1][Color.green(pixel)]++;
			arrHistogram[2][Color.blue(pixel)]++;
		}

		// For each channel, low and high are the first and last levels whose count reaches the
		// threshold; when no level does, they stay 0.
		for (int n = 0; n < 3; n++) {
			// find first bar that is >= threshold
			for (int i = 0; i < 255; i++) {
				// The count is only compared with the threshold, so it is not capped.
				arrCount[n] = max(arrHistogram[n][i], 0);
				if (arrCount[n] >= threshold) {
					arrlow[n] = i;
					break;
				}
			}
			arrlow[n] = max(arrlow[n], 0);
			// find last bar that is >= threshold
			for (int i = 255; i > 0; i--) {
				arrCount[n] = max(arrHistogram[n][i], 0);
				if (arrCount[n] >= threshold) {
					arrhigh[n] = i;
					break;
				}
			}
			arrhigh[n] = min(arrhigh[n], 255);
		}

		// calculate scaling factors
		arrScale[0] = (arrhigh[0] == arrlow[0]) ? 1 : (float) (255 / (double) (arrhigh[0] - arrlow[0]));
		arrScale[1] = (arrhigh[1] == arrlow[1]) ? 1 : (float) (255 / (double) (arrhigh[1] - arrlow[1]));
		arrScale[2] = (arrhigh[2] == arrlow[2]) ? 1 : (float) (255 / (double) (arrhigh[2] - arrlow[2]));

		for (int i = 0; i < width * height; i++) {
			pixel = pixels[i];
			// With those numbers a red of 120 becomes (120 - 20) * 1.275 = 127; values below low
			// clamp to 0 and values above high clamp to 255. Color.rgb makes every pixel opaque.
			rgb[0] = min(255, max(0, (int) ((Color.red(pixel) - arrlow[0]) * arrScale[0])));
			rgb[1] = min(255, max(0, (int) ((Color.green(pixel) - arrlow[1]) * arrScale[1])));
			rgb[2] = min(255, max(0, (int) ((Color.blue(pixel) - arrlow[2]) * arrScale[2])));
			pixels[i] = Color.rgb(rgb[0], rgb[1], rgb[2]);
		}

	}

}
