package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.Button;

/**
 * PrevArrowButton
 * Previous Button ('<') component of Calendar View's header(month name area)
 *
 */
final class PrevArrowButton extends Button {

	PrevArrowButton(Context context) {
		super(context);
	}
	
	/**
	 * Drawing Arrow as proportional to the button size
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int w = getWidth(), h = getHeight();
		// The arrow's side is 70% of the shorter edge; for a 40x30 button, r = 20.
		int r = (int) (Math.min(w , h) * 0.7) - 1;

		int left = (w - r) / 2;
		int top = (h - r) / 2;
		
		Path path = new Path();
		// The path draws a left-pointing triangle, tip at the middle of the left side, centred in
		// the button.
		path.moveTo(left, top + r / 2);
		path.lineTo(left + r, top);
		path.lineTo(left + r, top + r);

		Paint p = new Paint();

		// The arrow uses the button's default text colour, so it follows the text colour setting.
		p.setColor(getTextColors().getDefaultColor());
		canvas.drawPath(path, p);
	}

}
