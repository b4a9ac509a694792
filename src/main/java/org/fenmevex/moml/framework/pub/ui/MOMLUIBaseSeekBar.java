/*
 * Builds an interactive seek bar inside the parent layout. onCreate loads track, fill and handle
 * images from the assets and adds the inner view in a FrameLayout that also gets a
 * SeekBarTouchListener. The inner view turns touch x into the bar's progress, and it draws the
 * fill and a handle at progress times width over max, kept inside the track. Changes during move
 * and up are reported through the SeekBarControl passed to setProgressChangeListener, which must
 * be set before the user drags.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.FrameLayout;

import java.io.InputStream;

import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.core.framework.FullySkippingInputStream;
import org.fenmevex.moml.core.framework.SeekBarControl;
import org.fenmevex.moml.core.framework.SeekBarTouchListener;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

public class MOMLUIBaseSeekBar extends MOMLUIBaseBar {
	
	SeekBarControl progressListener;
	
	public MOMLUIBaseSeekBar(AttributedFrameLayout aView, String type) {
		super(aView, type);
		onCreate();
	}

	/**
	 * Returns null, after printing the stack trace, when the asset cannot be opened or decoded; a
	 * null bitmap then fails in the inner view's constructor.
	 */
	public Bitmap getImageResource(String path) {
		InputStream is = null;	
		try {
			is = this.parent.getWindowContext().getAssets().open(path);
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
			progress = getImageResource("org_fenmevex_moml_framework/theme/img/android_seekbar.9.png");
			progressbg = getImageResource("org_fenmevex_moml_framework/theme/img/android_seekbar_bg.9.png");
		} else {
			progress = getImageResource("org_fenmevex_moml_framework/theme/img/ios_seekbar.9.png");
			progressbg = getImageResource("org_fenmevex_moml_framework/theme/img/ios_seekbar_bg.9.png");
		}
		// The same handle image is used for both the android and ios styles.
		Bitmap handle = getImageResource("org_fenmevex_moml_framework/theme/img/seekbar_handle.png");
		
		fLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		targetView = new MOMLUIBaseSeekBar.MOMLUISeekBar(this, parent, progress, progressbg, handle);
		
		fLayout.addView(targetView);
		fLayout.setOnTouchListener(new SeekBarTouchListener(this));
		this.parent.addView(fLayout);
		
	}
	
	public void setProgressChangeListener(SeekBarControl sbc){
		
		progressListener = sbc;
	}
	
	public void setProgressColorFilter(int color){
		
		if(targetView instanceof MOMLUIBaseSeekBar.MOMLUISeekBar) ((MOMLUIBaseSeekBar.MOMLUISeekBar)targetView).setProgressColorFilter(color);
		
	}

	// progress 를 차는 역할
	public static class MOMLUISeekBar extends View {
		private Paint paint;
		private Bitmap progressBitmap;
		private Bitmap backgroundBitmap;
		private Bitmap handleBitmap;
		private NinePatch progressPatch;
		private NinePatch backgroundPatch;
		private int progressColor;
		private float thumbX;
		private int maxX;
		private float scale;
		private MOMLUIBaseSeekBar seekBar;
	
		public MOMLUISeekBar(MOMLUIBaseSeekBar bar, AttributedFrameLayout view, Bitmap progress, Bitmap background, Bitmap handle) {
			super(view.getContext());
		
			seekBar = bar;
		
			thumbX = 0;
			progressColor = Color.WHITE;
			progressBitmap = progress;
			backgroundBitmap = background;
			handleBitmap = handle;
		
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
			params.gravity = Gravity.CENTER;
			this.setLayoutParams(params);
		
			paint = new Paint();
			paint.setColor(Color.RED);

			progressPatch = new NinePatch(progressBitmap, progressBitmap.getNinePatchChunk(), "");
			backgroundPatch = new NinePatch(backgroundBitmap, backgroundBitmap.getNinePatchChunk(), "");
		}
	
		@Override
		protected void onDraw(Canvas canvas) {
			final int hgt1 = ((this.getHeight()-progressBitmap.getHeight())/2);
			final int hgt2 = ((this.getHeight()-backgroundBitmap.getHeight())/2);
			// Half the handle width insets the track on both sides, so the handle never hangs off
			// the edge.
			final int wdt2 = (int) (handleBitmap.getWidth()/2);
		
			maxX = this.getWidth()-wdt2;

			if( seekBar.max > 0 ) {
				scale = ((float)this.getWidth()/(float)seekBar.max);
				thumbX = scale * seekBar.progress;
			} else {
				scale = 0;
				thumbX = 0;
			}

			// thumbX is clamped to the range from wdt2 to width minus wdt2. With width 300, max
			// 100 and a 40 px handle, progress 50 gives 150, progress 0 becomes 20 and progress
			// 100 becomes 280.
			thumbX = Math.min(Math.max(thumbX, (float) wdt2), (float) maxX);

			backgroundPatch.draw(canvas, new Rect(wdt2, hgt2, this.getWidth()-wdt2, hgt2+backgroundBitmap.getHeight()), paint);
		
			if( progressColor != Color.WHITE ) {
				LightingColorFilter filter = new LightingColorFilter(0, progressColor);
				paint.setColorFilter(filter);
			}
		
			// The fill spans from the track start to the clamped thumb, so at progress 0 it has
			// zero width.
			if((int)thumbX > 0 ) 
				progressPatch.draw(canvas, new Rect(wdt2, hgt1, (int)thumbX, hgt1+progressBitmap.getHeight()), paint);
			else 
				progressPatch.draw(canvas, new Rect(wdt2, hgt1, 0, hgt1+progressBitmap.getHeight()), paint);
			paint.setColorFilter(null);

			// The handle is centred horizontally on thumbX and vertically in the view.
			canvas.drawBitmap(handleBitmap, thumbX-wdt2, (this.getHeight()-handleBitmap.getHeight())/2,	null);
		}
	
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Until a draw has computed a positive scale, or while max is 0 or less, touches are
			// consumed without changing progress.
			if( scale <= 0 ) return true;

			// A down updates progress and redraws but does not notify; each move notifies, and an
			// up notifies once more.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Touch x is divided by the same width/max scale used for drawing and clamped to
				// the range 0 to max; with width 300 and max 100, a touch at x 150 sets progress
				// 50.
				final int i2 = (int) (event.getX() / scale);
				seekBar.progress = Math.min(Math.max(i2, 0), seekBar.max);
				invalidate();
			
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				final int i = (int) (event.getX() / scale);
				seekBar.progress = Math.min(Math.max(i, 0), seekBar.max);
				invalidate();
			
				seekBar.progressListener.fireChange();
			
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				seekBar.progressListener.fireChange();
			}

			return true;
		}
	
		public void setProgressColorFilter(int color) {
		
			progressColor = color;
		}

	}
}
