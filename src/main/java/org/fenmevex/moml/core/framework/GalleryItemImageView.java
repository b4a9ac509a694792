/*
 * ImageView for gallery items that draws a bitmap background itself, fitted into the rectangle the
 * base gallery's scaleRect returns for the bitmap size and this view's size. Any other background,
 * or none, is drawn the usual ImageView way.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.fenmevex.moml.framework.pub.ui.MOMLUIGallery;

/**
 * Image view used by MOMLUIGallery.
 */

public final class GalleryItemImageView extends ImageView {
	
	private MOMLUIGallery gallery = null;
	
	public GalleryItemImageView(MOMLUIGallery gallery, Context context) {
		super(context);
		this.gallery = gallery;
	}

	/**
	 * Draws a bitmap background scaled by the base gallery; other backgrounds are drawn as usual.
	 */ 
	@Override
	public final void draw(Canvas canvas) {
		Drawable drawable = getBackground();
		if(drawable instanceof BitmapDrawable) {
			Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
			// The source rectangle covers the whole bitmap, for example 0,0 to 800,600 for an
			// 800×600 image, so the full image is mapped into the destination.
			Rect oRect = new Rect(0, 0, bm.getWidth(), bm.getHeight());
			// On this path super.draw is skipped, so only the background bitmap is drawn and the
			// view's image drawable is not.
			canvas.drawBitmap(bm, oRect, MOMLUIGallery.getBaseGallery(gallery).scaleRect(bm.getWidth(), bm.getHeight(), 0, 0, getWidth(), getHeight()), null);	
		} else super.draw(canvas);
	}
	
}
