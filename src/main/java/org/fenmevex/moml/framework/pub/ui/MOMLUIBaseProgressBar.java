/*
 * Builds a read-only progress bar inside the parent layout. onCreate loads a fill and a track
 * nine-patch from the app's assets, wraps them in the inner view, and adds that view to the parent
 * through a new FrameLayout. On every draw, the inner view reads the progress and max fields of
 * the bar it was given, and the fill width is progress's share of the view width.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.FrameLayout;

import java.io.InputStream;

import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.core.framework.FullySkippingInputStream;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;

/**
 * Wraps a MOMLUIBaseProgressBar.MOMLUISeekBar in a frame. A null or "android" label picks the
 * android nine-patch assets; any other label picks the ios ones.
 */
public class MOMLUIBaseProgressBar extends MOMLUIBaseBar {

	public MOMLUIBaseProgressBar(AttributedFrameLayout aView, String type) {
		super(aView, type);
		onCreate();
	}

	/**
	 * Opens the asset through the parent's window context and decodes it through
	 * FullySkippingInputStream. Any exception is printed and returns null, which the inner view's
	 * constructor then dereferences when it reads the nine-patch chunk.
	 */
	public Bitmap getImageResource(String path) {
		InputStream is = null;	
		try {
			is = parent.getWindowContext().getAssets().open(path);
			if( is != null )
				return BitmapFactory.decodeStream(new FullySkippingInputStream(is));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void onCreate() {
		FrameLayout fLayout = new FrameLayout(this.parent.getContext());
		
		Bitmap progress;
		Bitmap progressbg;

		if ( label == null || label.equals("android") ) {
			progress = getImageResource("org_fenmevex_moml_framework/theme/img/android_progressbar.9.png");
			progressbg = getImageResource("org_fenmevex_moml_framework/theme/img/android_seekbar_bg.9.png");
		} else {
			progress = getImageResource("org_fenmevex_moml_framework/theme/img/ios_progressbar.9.png");
			progressbg = getImageResource("org_fenmevex_moml_framework/theme/img/ios_seekbar_bg.9.png");
		}
		
		fLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		targetView = new MOMLUIBaseProgressBar.MOMLUISeekBar(this, parent, progress, progressbg);
		
		fLayout.addView(targetView);
		this.parent.addView(fLayout);
		
	}
	
	/**
	 * Only the tint value is stored; the new colour appears on the next draw of the inner view.
	 */
	public void setProgressColorFilter(int color){
		
		if(targetView instanceof MOMLUIBaseProgressBar.MOMLUISeekBar) ((MOMLUIBaseProgressBar.MOMLUISeekBar)targetView).setProgressColorFilter(color);
		
	}

	public static class MOMLUISeekBar extends View {
		private Paint paint;
		private Bitmap progressBitmap;
		private Bitmap backgroundBitmap;
		private NinePatch progressPatch;
		private NinePatch backgroundPatch;
		private int progressColor;
		private float progressX;
		private float scale;
		private MOMLUIBaseProgressBar progressBar;
	
		public MOMLUISeekBar(MOMLUIBaseProgressBar bar, AttributedFrameLayout view, Bitmap progress, Bitmap background) {
			super(view.getContext());
		
			progressBar = bar;
			progressX = 0f;
			progressColor = Color.WHITE;
			progressBitmap = progress;
			backgroundBitmap = background;
		
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
			params.gravity = Gravity.CENTER;
			this.setLayoutParams(params);
		
			paint = new Paint();
			paint.setColor(Color.RED);

			// The bitmaps are wrapped as nine-patches so the track and fill stretch horizontally
			// while their ends keep their shape.
			progressPatch = new NinePatch(progressBitmap, progressBitmap.getNinePatchChunk(), "");
			backgroundPatch = new NinePatch(backgroundBitmap, backgroundBitmap.getNinePatchChunk(),	"");

		}
	
		@Override
		protected void onDraw(Canvas canvas) {
			if( progressBar.max > 0 ) {
				// With width 300, max 100 and progress 40, the scale is 3 and the fill runs to x
				// 120; a max of 0 or less draws an empty fill.
				scale = ((float)this.getWidth()/(float)progressBar.max);
				progressX = scale * progressBar.progress;
				if( progressX >= 0 ) progressX = 0;
				progressX = scale * progressBar.progress;				
			} else {
				scale = 0;
				progressX = 0;
			}

		
			// Each bitmap is centred vertically at its own natural height, so only the width
			// stretches.
			int progressY = ((this.getHeight()-progressBitmap.getHeight())/2);
			int progressBgY = ((this.getHeight()-backgroundBitmap.getHeight())/2);
			backgroundPatch.draw(canvas, new Rect(0, progressBgY, this.getWidth(), progressBgY+backgroundBitmap.getHeight()), paint);
		
			// White means no tint. Any other colour becomes a LightingColorFilter that multiplies
			// the fill by 0 and adds the colour, painting it that solid colour while keeping the
			// bitmap's alpha.
			if( progressColor != Color.WHITE ) {
				LightingColorFilter filter = new LightingColorFilter(0, progressColor);
				paint.setColorFilter(filter);
			}
		
			if( (int)progressX > 0 )
				progressPatch.draw(canvas, new Rect(0, progressY, (int)progressX, progressY+progressBitmap.getHeight()), paint);
			else
				progressPatch.draw(canvas, new Rect(0, progressY, 0, progressY+progressBitmap.getHeight()), paint);
			// The filter is cleared so the track on the next frame is drawn untinted.
			paint.setColorFilter(null);			
		}
	
		public void setProgressColorFilter(int color) {
		
			progressColor = color;
		}

	}
}
