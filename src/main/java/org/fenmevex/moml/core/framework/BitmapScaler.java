/*
 * Allocates bitmaps with power-of-two sides and draws an existing bitmap or a view into their
 * top-left corner. Both copy methods round each requested dimension up with nextPowerOfTwo.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

public final class BitmapScaler {

	static {	
		new Matrix().postScale(1, -1);
	}
	
	/**
	 * Doubles from 2 until it reaches val, so the result is never below 2: 300 gives 512, 512
	 * gives 512, and 1 or 0 give 2.
	 */
	public static int nextPowerOfTwo(int val) {
		int pow2 = 2;
		
		while (pow2 < val) {
			pow2 <<= 1;
		}
		
		return pow2;
	}
	
	public static Bitmap copyToPowerOfTwo(Bitmap orig, int width, int height) {
		int h = orig.getHeight();
		int w = orig.getWidth();
		
		int pow2Width = nextPowerOfTwo(width);
		int pow2Height = nextPowerOfTwo(height);
		
		Bitmap.Config config = orig.getConfig();
		
		// getConfig can return null for formats without a public config, and createBitmap needs
		// one, so this falls back to ARGB_8888.
		if (config == null) {
			config = Bitmap.Config.ARGB_8888;
		}

		Bitmap bmp = Bitmap.createBitmap(pow2Width, pow2Height, config);			
		Canvas canvas = new Canvas(bmp);
		canvas.drawBitmap(orig, new Matrix(), null);
		
		return bmp;
	}
	
	// return capture bitmap having power of two dimensions greater or equal than given size
	public static Bitmap captureToPowerOfTwo(View view, int width, int height) {
		int pow2Width = nextPowerOfTwo(width);
		int pow2Height = nextPowerOfTwo(height);
		
		Bitmap.Config config = Bitmap.Config.ARGB_8888;

		Bitmap bmp = Bitmap.createBitmap(pow2Width, pow2Height, config);			
		Canvas canvas = new Canvas(bmp);
		view.draw(canvas);
		
		return bmp;
	}
}
