/*
 * Ends an animation on a MOML frame layout by running its script callback. Hiding animation types
 * make the view invisible first. The script then runs inside a UI batch. Afterwards the MOML-level
 * visibility is set to "invisible" only if the script left the view hidden.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.animation.Animation;

import org.fenmevex.moml.framework.pub.core.ScriptObject;

final class AnimationCallback2 implements Animation.AnimationListener
{
	private final View view;
	private final int animType;
	private final ScriptObject script;
	AnimationCallback2(int type, ScriptObject callback, View view)
	{
		animType = type;
		script = callback;
		this.view = view;
	}
	@Override
	public final void onAnimationStart(Animation animation)
	{
		switch(this.animType)
		{
		case 2:
		{
			break;
		}
		}
	}
	@Override
	public final void onAnimationRepeat(Animation animation)
	{
		
	}
	@Override
	public final void onAnimationEnd(Animation animation)
	{
		if(script != null && view instanceof AttributedFrameLayout)
		{
			boolean hideView = false;
			AttributedFrameLayout layout = (AttributedFrameLayout)view;
			// Types 1, 11, 13, 31 and 33 hide the view when they end; the flag keeps this for the
			// check after the script, which may show the view again.
			if(animType == 1 || animType == 11 || animType == 13 || animType == 31 || animType == 33)
			{
				view.setVisibility(View.INVISIBLE);
				hideView = true;
			}
			final MOMLUIManager mgr = layout.getMomlContext().getUIManager();
			mgr.beginBatch();
			script.runScript();			
			if(mgr.isPendingLayout(layout))
			{
				layout.clearAnimation();
			}
			mgr.endBatch();
			if(hideView && view.getVisibility() == View.INVISIBLE && view instanceof AttributedFrameLayout)
			{
				layout.setMomlVisibility("invisible");
			}
		}
	}
}
