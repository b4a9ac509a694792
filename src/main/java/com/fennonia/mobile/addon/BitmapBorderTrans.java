/*
 * Builds a new ARGB bitmap the size of the source and fills a rounded rectangle through a clamped
 * bitmap shader, which crops the image to rounded corners. When borderWidth is positive it then
 * strokes a border on top. key() folds the three settings into Picasso's cache key.
 */
package com.fennonia.mobile.addon;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation: rounds the corners of the image by cornerRadius and draws a border of
 * borderWidth in borderColor along its edge (no border when borderWidth is 0).
 */
public class BitmapBorderTrans implements Transformation {

	private final int borderWidth;
	private final int cornerRadius;
	private final int borderColor;

	public BitmapBorderTrans(int borderWidth, int cornerRadius, int borderColor) {
		this.borderWidth = borderWidth;
		this.cornerRadius = cornerRadius;
		this.borderColor = borderColor;
	}

	@Override
	public Bitmap transform(Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, paint);

		if (borderWidth > 0) {
			Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
			border.setStyle(Paint.Style.STROKE);
			border.setStrokeWidth(borderWidth);
			border.setColor(borderColor);
			// A stroke is centred on its path, so the rectangle is inset by half the width to keep
			// the whole border inside the bitmap; borderWidth 6 on a 100x100 image strokes the
			// rectangle from 3 to 97.
			float half = borderWidth / 2f;
			// The inner radius shrinks by the same half so the border follows the outer curve;
			// cornerRadius 2 with half 3 clamps to 0 instead of going negative.
			float radius = Math.max(0f, cornerRadius - half);
			canvas.drawRoundRect(new RectF(half, half, width - half, height - half), radius, radius, border);
		}

		// Picasso's Transformation contract expects the source to be recycled when a new bitmap is
		// returned, so the source must not be touched after this.
		source.recycle();
		return output;
	}

	@Override
	public String key() {
		// Each setting is part of the key, so differently bordered versions of one image get
		// separate cache entries.
		return "border(" + borderWidth + "," + cornerRadius + "," + borderColor + ")";
	}
}
