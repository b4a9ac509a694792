/*
 * When a flip animation on a MOMLUIFlipImage ends, this swaps which of the image's front and back
 * views is shown. It then starts a second rotation from the back start angle to the back end angle
 * around the image's center, using the image's duration and an accelerating interpolator. The new
 * rotation gets no listener, so its end does not return here.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;

import org.fenmevex.moml.framework.pub.ui.MOMLUIFlipAnimation;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFlipImage;

public final class FlipImageAnimationListener implements Animation.AnimationListener {
	
	private MOMLUIFlipImage image;
	
	public FlipImageAnimationListener(MOMLUIFlipImage image) {
		super();
		this.image = image;
	}
	
	@Override
	public final void onAnimationStart(Animation animation) {
	}
	
	@Override
	public final void onAnimationRepeat(Animation animation) {
	}
	
	@Override
	public final void onAnimationEnd(Animation animation) {	
		// If the front view is GONE or INVISIBLE, the else branch runs and the front view becomes
		// the visible one.
		if (MOMLUIFlipImage.getFrontView(image).getVisibility() == View.VISIBLE) {					
			MOMLUIFlipImage.getFrontView(image).setVisibility(View.GONE);
			MOMLUIFlipImage.getBackView(image).setVisibility(View.VISIBLE);
		} else {
			MOMLUIFlipImage.getFrontView(image).setVisibility(View.VISIBLE);
			MOMLUIFlipImage.getBackView(image).setVisibility(View.GONE);
		}						
		MOMLUIFlipAnimation rotation = new MOMLUIFlipAnimation(MOMLUIFlipImage.getBackStartAngle(image), MOMLUIFlipImage.getBackEndAngle(image), MOMLUIFlipImage.getCenterX(image), MOMLUIFlipImage.getCenterY(image), MOMLUIFlipImage.zeroAngle(), false);
		rotation.setDuration(MOMLUIFlipImage.getDuration(image));				
		rotation.setInterpolator(new AccelerateInterpolator());				
		image.startAnimation(rotation);		
	}
	
}
