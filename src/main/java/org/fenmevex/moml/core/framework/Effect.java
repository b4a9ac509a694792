/*
 * Plays one animation on a view; implementations pass the callback to their animation listener.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

/**
 * 뷰에 화면효과를 적용하는 이펙트.
 */
public interface Effect   {
	
	void play(View targetView, boolean anim, int duration, int direction, AnimationCallback animCallback);
}
