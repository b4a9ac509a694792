/*
 * Out and in animations for one bitmap transition, plus layer order.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Animation;

final class AnimationPair {
	public Animation outAnimation;
    public Animation inAnimation;
    
    public boolean sourceOnTop = true;
}
