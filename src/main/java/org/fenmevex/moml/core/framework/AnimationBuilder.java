/*
 * Collects scale and translate animations into one AnimationSet with a shared decelerating
 * interpolator, then attaches that set to a target layout. Call setTarget before play; play does
 * nothing while no animation has been added.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

public final class AnimationBuilder {
	private MOMLUIFrameLayout target = null;
	private AnimationSet animationSet = null;
	private ScaleAnimation scaleAnim = null;
	private TranslateAnimation translateAnim = null;

	public AnimationBuilder() {
		// Passing true makes the children share the set's interpolator, so the
		// DecelerateInterpolator set next applies to every added animation.
		animationSet = new AnimationSet(true);    
		animationSet.setInterpolator(new DecelerateInterpolator());
	}

	public final void addScale(float scaleFrom, float pivotFrom) {     
		// Scales X from scaleFrom and Y from pivotFrom up to full size over one second. Each call
		// adds another animation to the set.
		scaleAnim = new ScaleAnimation(scaleFrom, 1, pivotFrom, 1);
		scaleAnim.setDuration(1000);
		animationSet.addAnimation(scaleAnim);  
	}

	public final void play(Animation.AnimationListener al) {
		if(animationSet.getAnimations().size()>0){
			if(al != null){
				// A null listener keeps whichever listener the set already had.
				animationSet.setAnimationListener(al);  
			}
			target.setAnimation(animationSet);
		}
	}

	public final void setTarget(MOMLUIFrameLayout momlObj) {
		target = momlObj;
	}

	public final void addTranslate(float translateFrom, float translateTo) {
		// Moves from an X offset of translateFrom and a Y offset of translateTo back to zero over
		// one second.
		translateAnim = new TranslateAnimation(translateFrom, 0, translateTo, 0);
		translateAnim.setDuration(1000);
		animationSet.addAnimation(translateAnim);
	}
}
