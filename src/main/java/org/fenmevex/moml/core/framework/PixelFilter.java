/*
 * Holds its own copy of an ARGB pixel array and filters it in place, either per pixel through a
 * 3x3 color matrix or by a 3x3 convolution over each pixel's neighbours. Each filter first
 * snapshots the pixels with copyPixels, reads only from that snapshot and writes results back into
 * pixels, so earlier outputs never feed later ones. Every output pixel is made fully opaque and
 * each channel is clamped to 0..255. The result is read back through getPixels.
 */
package org.fenmevex.moml.core.framework;

public final class PixelFilter implements Cloneable {
	private int width;
	private int height;
	private int scanWidth;
	private int scanHeight;
	private int[] pixels;

	/**
	 * Allocates a width*height array and sets the scan extent to the full image; the filters loop
	 * over scanHeight rows and scanWidth columns.
	 */
	private PixelFilter(int w, int h) {
		this.width = w;
		this.height = h;
		this.pixels = new int[width * height];
		initDimensions();
	}

	/**
	 * Copies the given array element by element, so it must be no longer than width*height; a
	 * shorter one leaves the remaining pixels zero.
	 */
	public PixelFilter(final int width, final int height, int[] pixels) {
		this(width, height);
		for (int i = 0; i < pixels.length; i++){
			this.pixels[i] = pixels[i];
		}
	}

	private void convolve(double[] kernel) {
		applyConvolution(kernel);
	}

	/**
	 * Each matrix row gives one output channel from the pixel's own red, green and blue. With the
	 * enhanceColor matrix each row sums to about 1.1, so a gray (100,100,100) becomes
	 * (110,110,110).
	 */
	private void applyColorMatrix(double[] colorMatrix) {
		int alpha = 0xFF000000;

		double rM_00 = colorMatrix[0];
		double gM_01 = colorMatrix[1];
		double bM_02 = colorMatrix[2];

		double rM_10 = colorMatrix[3];
		double gM_11 = colorMatrix[4];
		double bM_12 = colorMatrix[5];

		double rM_20 = colorMatrix[6];
		double gM_21 = colorMatrix[7];
		double bM_22 = colorMatrix[8];

		int[] pixelsBuffer = (int[]) copyPixels();

		// intermediate data
		int pixel, red, green, blue, outRed = 0, outGreen = 0, outBlue = 0;
		int rowMax = scanHeight;
		int colMax = scanWidth;

		for (int y = 0; y < rowMax; y++) {
			int index = width * y;
			// source pixels are taken from the same row
			int newIndex = index;

			// The source pixel is center, which starts at column 0 and advances with x, so output
			// column x reads source column x.
			int prevPixel = pixelsBuffer[newIndex];
			int center = pixelsBuffer[newIndex];

			for (int x = 0; x < colMax; x++) {
				if (x < width - 1) {
					newIndex++;
				}
				// On the last column newIndex stays put, so nextPixel repeats the current pixel
				// instead of reading from the next row.
				int nextPixel = pixelsBuffer[newIndex];

				pixel = center;
				// Shifting left then unsigned right isolates one byte: a shift of 8 keeps red, 16
				// green and 24 blue.
				red = (int) ((pixel << 8) >>> 24);
				green = (int) ((pixel << 16) >>> 24);
				blue = (int) ((pixel << 24) >>> 24);

				// Strongly red pixels skip the matrix: for (200,100,90), 200 is at least 101, 180
				// and 170, so the result is (232,100,90).
				if(red >= 101 && red >= green + BLACKLIST_THRESHOLD && red >= blue + BLACKLIST_THRESHOLD) {
					outRed = red + 32;
					outGreen = green;
					outBlue = blue;

					if (outRed > 255){
						outRed = 255;
					}

					if(outGreen < 0){
						outGreen = 0;
					}

				 	if(outBlue < 0){
						outBlue = 0;
					}

				} else {
					outRed = (int)((red * rM_00) + (green * gM_01) + (blue * bM_02));
					outGreen = (int)((red * rM_10) + (green * gM_11) + (blue * bM_12));
					outBlue = (int)((red * rM_20) + (green * gM_21) + (blue * bM_22));
				}

				if (outRed < 0) {
					outRed = 0;
				}
				if (outGreen < 0) {
					outGreen = 0;
				}
				if (outBlue < 0) {
					outBlue = 0;
				}

				if (outRed > 255) {
					outRed = 0xFF;
				}
				if (outGreen > 255) {
					outGreen = 0xFF;
				}
				if (outBlue > 255) {
					outBlue = 0xFF;
				}

				// Alpha is forced to 0xFF, so any source transparency is dropped.
				pixels[index] = alpha | (outRed << 16) | (outGreen << 8) | outBlue;

				index++;
				prevPixel = center;
				center = nextPixel;
			}
		}
	}

	/**
	 * How far red must exceed both green and blue for applyColorMatrix to treat a pixel as
	 * strongly red.
	 */
	private static final int BLACKLIST_THRESHOLD = 80;
	private void applyConvolution(double[] kernel) {
		int alpha = 0xFF000000;

		int weight = 0;
		// The compound assignment truncates the running sum to int at each step; a zero sum
		// becomes 1 so the division below cannot fail.
		for (int i = 0; i < kernel.length; i++) {
			weight += kernel[i];
		}
		if (weight == 0) {
			weight = 1;
		}

		// Kernel entries go row by row: the first three weight the row above, the next three the
		// current row and the last three the row below, matching upLeft through downRight in the
		// sums.
		double rM_00 = kernel[0];
		double gM_01 = kernel[1];
		double bM_02 = kernel[2];

		double rM_10 = kernel[3];
		double gM_11 = kernel[4];
		double bM_12 = kernel[5];

		double rM_20 = kernel[6];
		double gM_21 = kernel[7];
		double bM_22 = kernel[8];

		int[] pixelsBuffer = (int[]) copyPixels();

		int outRed = 0, outGreen = 0, outBlue = 0;

		int rowMax = scanHeight;
		int colMax = scanWidth;

		for (int y = 0; y < rowMax; y++) {
			int index = width * y;
			// neighbour rows, clamped at the image edges
			int prevRowIndex = index - (y > 0 ? width : 0);
			int nextRowIndex = index + (y < height - 1 ? width : 0);
			int centerIndex = index;

			// 3x3 window; the left column starts as a copy of the first column
			int upLeft = pixelsBuffer[prevRowIndex];
			int left = pixelsBuffer[index];
			int downLeft = pixelsBuffer[nextRowIndex];
			int up = pixelsBuffer[prevRowIndex];
			int center = pixelsBuffer[index];
			int down = pixelsBuffer[nextRowIndex];

			for (int x = 0; x < colMax; x++) {
				// On the last column the indices stop advancing, so the right column repeats the
				// current one, mirroring the copied left column at x = 0.
				if (x < width - 1) {
					prevRowIndex++;
					centerIndex++;
					nextRowIndex++;
				}

				int upRight = pixelsBuffer[prevRowIndex];
				int right = pixelsBuffer[centerIndex];
				int downRight = pixelsBuffer[nextRowIndex];

				// Adding weight/2 before dividing rounds to nearest; for sharpen the weight is 10
				// - 4 = 6, so a flat red of 100 gives (600 + 3) / 6, truncated to 100, leaving
				// flat areas unchanged.
				outRed = (int) ((((upLeft << 8) >>> 24) * rM_00 + ((up << 8) >>> 24) * gM_01
						+ ((upRight << 8) >>> 24) * bM_02 + ((left << 8) >>> 24) * rM_10
						+ gM_11 * ((center << 8) >>> 24) + ((right << 8) >>> 24) * bM_12
						+ ((downLeft << 8) >>> 24) * rM_20 + ((down << 8) >>> 24) * gM_21
						+ ((downRight << 8) >>> 24) * bM_22 + (weight / 2))
						/ weight);

				outGreen = (int) ((((upLeft << 16) >>> 24) * rM_00 + ((up << 16) >>> 24) * gM_01
						+ ((upRight << 16) >>> 24) * bM_02 + ((left << 16) >>> 24) * rM_10
						+ ((center << 16) >>> 24) * gM_11 + ((right << 16) >>> 24) * bM_12
						+ ((downLeft << 16) >>> 24) * rM_20 + ((down << 16) >>> 24) * gM_21
						+ ((downRight << 16) >>> 24) * bM_22 + (weight / 2))
						/ weight);

				outBlue = (int) ((((upLeft << 24) >>> 24) * rM_00 + ((up << 24) >>> 24) * gM_01
						+ ((upRight << 24) >>> 24) * bM_02 + ((left << 24) >>> 24) * rM_10
						+ ((center << 24) >>> 24) * gM_11 + ((right << 24) >>> 24) * bM_12
						+ ((downLeft << 24) >>> 24) * rM_20 + gM_21 * ((down << 24) >>> 24)
						+ ((downRight << 24) >>> 24) * bM_22 + (weight / 2))
						/ weight);

				if (outRed < 0) {
					outRed = 0;
				}

				if (outGreen < 0) {
					outGreen = 0;
				}
				if (outBlue < 0) {
					outBlue = 0;
				}

				if (outRed > 255) {
					outRed = 0xFF;
				}
				if (outGreen > 255) {
					outGreen = 0xFF;
				}
				if (outBlue > 255) {
					outBlue = 0xFF;
				}

				pixels[index] = alpha | (outRed << 16) | (outGreen << 8) | outBlue;

				index++;

				// Slides the window one column right, so the next step reads only the new right
				// column from the buffer.
				upLeft = up;
				left = center;
				downLeft = down;
				center = right;
				down = downRight;
				up = upRight;
			}
		}
	}

	/**
	 * Snapshot that the filters read from while overwriting pixels.
	 */
	private Object copyPixels() {
		int[] pix = new int[width * height];
		System.arraycopy(pixels, 0, pix, 0, width * height);
		return pix;
	}

	private void initDimensions() {
		scanWidth = width;
		scanHeight = height;
	}

	/**
	 * Returns the internal array itself, so later filter calls on this instance change what the
	 * caller holds.
	 */
	public final Object getPixels() {
		return pixels;
	}

	public final void enhanceColor() {
		// Images one pixel wide are left unchanged; blur and sharpen use the same guard.
		if (width > 1) {
			double[] mat = { 0.6093000173568726, 0.4108999967575073, 0.07980000227689743,
					0.2092999964952469, 0.8108999729156494, 0.07980000227689743,
					0.2092999964952469, 0.4108999967575073, 0.4798000156879425 };
			applyColorMatrix(mat);
		}
	}

	/**
	 * A 3x3 box blur: each pixel becomes the mean of itself and its eight neighbours.
	 */
	public final void blur() {
		if (width > 1) {
			// The weight is 9 and weight/2 is 4, so nine values of 100 give 904 / 9, truncated to
			// 100.
			double[] mat = { 1, 1, 1, 1, 1, 1, 1, 1, 1 };
			convolve(mat);
		}
	}

	public final void sharpen() {
		if (width > 1) {
			// The centre weight 10 against four neighbours at -1 gives a divisor of 6, amplifying
			// differences between a pixel and its neighbours.
			double[] mat = { 0, -1, 0, -1, 10, -1, 0, -1, 0 };
			convolve(mat);
		}
	}

}
