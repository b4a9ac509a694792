/*
 * Draws an iris shutter over the camera from two blade bitmaps, each drawn six times around the
 * centre and turned by the progress angle. open and close set the direction and start
 * ShutterAnimationRunnable, which changes progress on a background thread and triggers redraws.
 * close also stores the action that runs once the blades reach zero.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.widget.ImageView;

import org.fenmevex.moml.framework.pub.ui.MOMLUICamera;

public final class ShutterView extends ImageView {

	private Bitmap shutterBitmap1, shutterBitmap2;
	float progress;

    MOMLUICamera camera;
	Runnable endAction;

	Thread animThread;
	boolean opening;

	public ShutterView(MOMLUICamera type, Context context) {
		super(context);

		this.camera = type;
		this.shutterBitmap1 = type.getImageResource("org_fenmevex_moml_framework/camera/shutter1.png");
		this.shutterBitmap2 = type.getImageResource("org_fenmevex_moml_framework/camera/shutter2.png");
		progress = 0;
	}

	private void drawBlades(Canvas canvas, Bitmap shutterBitmap) {
		if (shutterBitmap == null) {
			return;
		}

		int winwidth = getWidth();
		int winheight = getHeight();

		float shutterScale = 2.0F;
		// Each blade spans twice half the larger side, so an 800x600 view gives 800 pixels per
		// blade.
		float shutterSize = shutterScale
				* (Math.max(winwidth, winheight) / 2);
		int invSize = shutterBitmap.getWidth();
		for (int i = 0; i < 6; i++) {
			Matrix matrix = new Matrix();
			// Each copy is turned 60 degrees about the bitmap's bottom-left corner, then by
			// progress about a pivot that moves with that copy's angle.
			matrix.postRotate(60 * i, 0, invSize);

			int px=(int) (invSize* Math.sqrt(2)*Math.cos((45+(i*-60))*Math.PI/180));
			int py=(int) (invSize* Math.sqrt(2)*Math.sin((45+(i*-60))*Math.PI/180));
			matrix.postRotate(progress, px, invSize-py);
			float scale = shutterSize / invSize;
			matrix.postScale(scale, scale);
			matrix.postTranslate(winwidth / 2, winheight / 2 - shutterSize);
			canvas.drawBitmap(shutterBitmap, matrix, null);
		}
	}

	public void open() {
		opening = true;
		camera.getMomlContext().mainUIHandler.postDelayed(new ShutterOpenRunnable(this), 100);
	}
	
	public void close(Runnable end) {
		opening = false;
		endAction = end;
		startAnimationThread();
	}
	
	void startAnimationThread() {
		// Only one animation thread runs at a time; a direction change made while it runs is
		// picked up by its loop through the opening field.
		if(animThread != null) return;
		animThread = new Thread(new ShutterAnimationRunnable(this));
		animThread.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawBlades(canvas, shutterBitmap1);
		drawBlades(canvas, shutterBitmap2);
	}
}
