package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.fenmevex.moml.core.framework.AttributedFrameLayout;

// progress 를 차는 역할
public class MOMLUIBaseSeekBar$MOMLUISeekBar extends View {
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
	
	/**
	 * Draws the background track, the progress fill up to thumbX and the handle centred on thumbX.
	 * Touch events set seekBar.progress directly.
	 */
	public MOMLUIBaseSeekBar$MOMLUISeekBar(MOMLUIBaseSeekBar bar, AttributedFrameLayout view, Bitmap progress, Bitmap background, Bitmap handle) {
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
		// Half the handle width. The track is inset by it on both sides so the handle stays inside
		// the view; width 300 with a 20 px handle gives a track of 10..290.
		final int wdt2 = (int) (handleBitmap.getWidth()/2);
		
		maxX = this.getWidth()-wdt2;

		if( seekBar.max > 0 ) {
			scale = ((float)this.getWidth()/(float)seekBar.max);
			thumbX = scale * seekBar.progress;
		} else {
			scale = 0;
			thumbX = 0;
		}

		// The thumb is clamped to wdt2..maxX, so at progress 0 the handle is still fully visible.
		// thumbX is computed over the full width, not the inset track.
		thumbX = Math.min(Math.max(thumbX, (float) wdt2), (float) maxX);

		backgroundPatch.draw(canvas, new Rect(wdt2, hgt2, this.getWidth()-wdt2, hgt2+backgroundBitmap.getHeight()), paint);
		
		if( progressColor != Color.WHITE ) {
			LightingColorFilter filter = new LightingColorFilter(0, progressColor);
			paint.setColorFilter(filter);
		}
		
		if((int)thumbX > 0 ) 
			progressPatch.draw(canvas, new Rect(wdt2, hgt1, (int)thumbX, hgt1+progressBitmap.getHeight()), paint);
		else 
			progressPatch.draw(canvas, new Rect(wdt2, hgt1, 0, hgt1+progressBitmap.getHeight()), paint);
		paint.setColorFilter(null);

		// The handle is centred horizontally on thumbX and centred vertically.
		canvas.drawBitmap(handleBitmap, thumbX-wdt2, (this.getHeight()-handleBitmap.getHeight())/2,	null);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// scale is set in onDraw. Before the first draw, or when max is 0 or less, touches are
		// consumed and ignored.
		if( scale <= 0 ) return true;

		// Down only moves the thumb; move and up also fire the change listener.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Touch x maps to progress as x/scale, clamped to 0..max. x 150 with scale 3 gives 50.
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
