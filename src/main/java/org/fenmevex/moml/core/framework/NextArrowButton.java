package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.Button;

/**
 * NextArrowButton
 * Next Button ('>') component of Calendar View's header(month name area)
 *
 */
final class NextArrowButton extends Button {
	NextArrowButton(Context context) {
		super(context);
	}

	/**
	 * Drawing Arrow as proportional to the button size
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		int w = getWidth(), h = getHeight();
		// The side is 70% of the shorter edge, less 1; for 40x30 this gives r = 20.
		int r = (int) (Math.min(w , h) * 0.7) - 1;

		int left = (w - r) / 2;
		int top = (h - r) / 2;
	
		Path path = new Path();
	
		// The path draws a right-pointing triangle, tip at the middle of the right side.
		path.moveTo(left, top);
		path.lineTo(left + r, top + r / 2);
		path.lineTo(left, top + r);
	
		Paint p = new Paint();

		p.setColor(getTextColors().getDefaultColor());
		canvas.drawPath(path, p);
	}
}
