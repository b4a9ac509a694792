/*
 * Fill colour whose alpha follows the owner's progress on each draw: progress 0 gives 40, 50 gives
 * 147, and 100 gives 255.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;

final class ProgressFillDrawable extends ColorDrawable {

	private WebViewProgressBar owner;
	
	ProgressFillDrawable(WebViewProgressBar owner, int color){
		super(color);
		this.owner = owner;
	}
	
	@Override
	public void draw(Canvas canvas) {
		this.setAlpha(40 + 215 * owner.progress / 100);
		super.draw(canvas);
	}
}
