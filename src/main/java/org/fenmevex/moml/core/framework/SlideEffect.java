/*
 * Slides a view in or out in one of four directions, with offsets measured in parent sizes.
 * indexOfDirection turns a name into a Direction ordinal; play turns that ordinal and the in/out
 * flag into offsets and reports the end through a SlideListener.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 뷰를 좌/우/위/아래 방향으로 슬라이드한다. 
 */
public final class SlideEffect implements Effect{

	/**
	 * Ordered to match Direction's ordinals, so DIRECTIONS[d.ordinal()] is the name of d.
	 */
	private static String[] DIRECTIONS = {"left", "right", "up", "down"}; 
	
	/**
	 * Returns the ordinal of the matching name; null or an unknown string such as "north" falls
	 * back to LEFT, 0, and matching is case sensitive, so "Left" also gives 0.
	 */
	public static int indexOfDirection(String direction) {
		int index = Direction.LEFT.ordinal();
		
		if (DIRECTIONS[Direction.LEFT.ordinal()].equals(direction)) {
			index = Direction.LEFT.ordinal();
		}
		else if (DIRECTIONS[Direction.RIGHT.ordinal()].equals(direction)) {
			index = Direction.RIGHT.ordinal();
		}
		else if (DIRECTIONS[Direction.UP.ordinal()].equals(direction)) {
			index = Direction.UP.ordinal();
		}
		else if (DIRECTIONS[Direction.DOWN.ordinal()].equals(direction)) {
			index = Direction.DOWN.ordinal();
		}
		
		return index;
	}
	
	@Override
	public void play(View targetView, boolean anim,
			int duration, int direction, AnimationCallback animCallback) {
		
		TranslateAnimation frameAnim;
		float fromXDelta = 0.0f;
        float toXDelta = 0.0f;
        float fromYDelta = 0.0f;
        float toYDelta = 0.0f;
        
        /*
         *   frame
         *  ------
         *  IN 프레임 왼쪽: fromXDelta 1, toXDelta 0    OUT 프레임 왼쪽: fromXDelta 0, toXDelta -1  
         *  IN 프레임 오른쪽: fromXDelta -1, toXDelta 0   OUT 프레임 오른쪽: fromXDelta 0, toXDelta 1  
         *  IN 프레임 위: fromYDelta 1, toYDelta 0   OUT 프레임 위: fromYDelta 0, toYDelta -1
         *  IN 프레임 아래: fromYDelta -1, toYDelta 0   OUT 프레임 아래: fromYDelta 0, toYDelta 1 
         */
        if (anim == true) {
        	// Coming in, the view starts one parent size away and ends at 0; LEFT starts at +1, so
        	// it enters from the right edge moving left.
        	if (direction == Direction.LEFT.ordinal()) {
        		fromXDelta = 1.0f;
        		toXDelta = 0.0f;
        	}
        	else if (direction == Direction.RIGHT.ordinal()) {
        		fromXDelta = -1.0f;
        		toXDelta = 0.0f;
        	}
        	else if (direction == Direction.UP.ordinal()) {
        		fromYDelta = 1.0f;
        		toYDelta = 0.0f;
           	}
        	else if (direction == Direction.DOWN.ordinal()) {
        		fromYDelta = -1.0f;
        		toYDelta = 0.0f;
           	}
        }
        else {
        	// Going out, the view starts at 0 and leaves by one parent size; an unknown direction
        	// keeps every delta 0, so the view stays in place.
        	if (direction == Direction.LEFT.ordinal()) {
        		fromXDelta = 0.0f;
        		toXDelta = -1.0f;
        	}
        	else if (direction == Direction.RIGHT.ordinal()) {
        		fromXDelta = 0.0f;
        		toXDelta = 1.0f;
        	}
        	else if (direction == Direction.UP.ordinal()) {
        		fromYDelta = 0.0f;
        		toYDelta = -1.0f;
           	}
        	else if (direction == Direction.DOWN.ordinal()) {
        		fromYDelta = 0.0f;
        		toYDelta = 1.0f;
           	}
        }

        // RELATIVE_TO_PARENT scales each delta by the parent's size; with a 300-pixel-wide parent,
        // fromXDelta 1 means starting 300 pixels right.
        frameAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromXDelta, Animation.RELATIVE_TO_PARENT, toXDelta,
                Animation.RELATIVE_TO_PARENT, fromYDelta, Animation.RELATIVE_TO_PARENT, toYDelta);
        frameAnim.setDuration(duration);
        frameAnim.setInterpolator(new AccelerateInterpolator());
        
        frameAnim.setAnimationListener(new SlideListener(animCallback));
        
        targetView.startAnimation(frameAnim);
	}

}
