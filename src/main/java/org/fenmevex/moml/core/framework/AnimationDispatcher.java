/*
 * Turns a queue of animation records into calls on one AnimationController per layer name.
 * applyQueue walks the queue in order, creating a controller the first time a name appears and
 * keeping it in effectMap. applyEffect resolves the named layout, scales the record's coordinates
 * by the layout's type ratios and picks the controller method by effect type. updateAll then
 * starts every controller collected so far, so applyQueue must run before it for any effect to
 * play.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.animation.Interpolator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

public final class AnimationDispatcher {
	/**
	 * Maps layer name to its AnimationController; entries are never removed here, so a layer
	 * reuses its controller across later queues.
	 */
	private HashMap effectMap = null;
	private MOMLContext context = null;
	private AnimationDispatcher self = null;
	
	public AnimationDispatcher(MOMLContext context)
	{
		this.context = context;
		this.effectMap = new HashMap();
		this.self = this;
	}
	
	private static Interpolator getInterpolator(String interpolatorName)
	{
		return Interpolators.getInstance().createInterpolator(interpolatorName);
	}
	
	/**
	 * Returns null for a null or empty name without searching, which makes applyEffect skip that
	 * record.
	 */
	private MOMLUIFrameLayout findLayout(CallContext callCtx, String name)
	{
		MOMLUIFrameLayout layout = null;
		if(name != null && !name.equals(""))
		{
			layout = MOMLUIManager.findViewInContext(callCtx, name, false);
		}
		return layout;
	}
	
	
	
	private void applyEffect(String layerName, AnimationController ac, int type, AnimationParams2 param)
	{
		MOMLUIFrameLayout layout = findLayout(param.getCallback(), layerName);
		if(layout == null)
		{
			return;
		}
		
		float fromX = 0, fromY = 0, toX = 0, toY = 0;
		int repeatCount = 0;
		float alphaFrom = 0, alphaTo = 0;

		// Type 23 reads the repeat count and alpha pair instead of positions, scaling the alpha
		// values with ratio indexes 0 and 1 as X and Y are scaled elsewhere.
		if(type == 23)
		{
			repeatCount = param.getRepeatCount();
			alphaFrom = param.getAlphaFrom() * layout.getTypeRatio(0);
			alphaTo = param.getAlphaTo() * layout.getTypeRatio(1);
		}
		else
		{
			// Only the start point is scaled by the type ratios; toX and toY pass through
			// unchanged.
			fromX = param.getFromX() * layout.getTypeRatio(0);
			fromY = param.getFromY() * layout.getTypeRatio(1);
			toX = param.getToX();
			toY = param.getToY();
		}
		
		Interpolator interpolator = getInterpolator(param.getInterpolatorName());
		
		switch(type)
		{
			case 1:
			{
				ac.addFade(layout, type, param.getDelay(), param.getPlayMode(), interpolator, param.getDuration(), param.getCallback());
				break;
			}
			case 2:
			{
				ac.addFadeVisible(layout, type, param.getDelay(), param.getPlayMode(), interpolator, param.getDuration(), param.getCallback());
				break;
			}
			case 23:
			{
				ac.addRotate(layout, type, repeatCount, alphaFrom, alphaTo, param.getDelay(), param.getPlayMode(), interpolator, param.getDuration(), param.getCallback());
				break;
			}
			// Types 11 to 14 first make an invisible layout visible so the slide can be seen,
			// while 15 and 16 leave visibility alone; odd types then add a plain slide and even
			// types a slide with scale.
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			{
				switch(type)
				{
					case 11:
					case 12:
					case 13:
					case 14:
					{
						if(layout.getVisibility() == View.INVISIBLE)
						{
							layout.setMomlVisibility("visible");
						}
						break;
					}
				}
				switch(type)
				{
					case 11:
					case 13:
					case 15:
					{
						ac.addSlide(layout, type, fromX, fromY, toX, toY, param.getDelay(), param.getPlayMode(), interpolator, param.getDuration(), param.getCallback());
						break;
					}
					case 12:
					case 14:
					case 16:
					{
						ac.addSlideWithScale(layout, type, fromX, fromY, toX, toY, param.getDelay(), param.getPlayMode(), interpolator, param.getDuration(), param.getCallback());
						break;
					}
				}				
				break;
			}
		    case 31:
		    case 32:
		    {
		    	if(layout.getVisibility() == View.INVISIBLE)
				{
					layout.setMomlVisibility("visible");
				}
				// X values use ratio index 0 and Y values ratio index 1, so valueA 10 with ratio
				// 1.5 gives x1 15.
				float x1 = param.valueA * layout.getTypeRatio(0);
				float y1 = param.valueB * layout.getTypeRatio(1);
				float x2 = param.valueC * layout.getTypeRatio(0);
				float y2 = param.valueD * layout.getTypeRatio(1);
				float x3 = param.valueE * layout.getTypeRatio(0);
				float y3 = param.valueF * layout.getTypeRatio(1);
				float x4 = param.valueG * layout.getTypeRatio(0);
				float y4 = param.valueH * layout.getTypeRatio(1);
		    	ac.addPoly(layout, type, param.direction, x1, y1, x2, y2, x3, y3, x4, y4, param.getDelay(), param.getPlayMode(), interpolator, param.getDuration(), param.getCallback());
		    	break;
		    }
		    case 33:
		    case 34:
		    {
		    	if(layout.getVisibility() == View.INVISIBLE)
				{
					layout.setMomlVisibility("visible");
				}
		    	
		    	float x1 = param.valueA * layout.getTypeRatio(0);
		    	float y1 = param.valueB * layout.getTypeRatio(1);
		    	// Left and right scale both values by ratio index 1, and top and bottom both by
		    	// index 0; with ratios 1.5 and 2 and direction "left", valueA 10 becomes 20.
		    	if(param.direction.equals("left") || param.direction.equals("right"))
		    	{
		    		x1 = param.valueA * layout.getTypeRatio(1);
		    		y1 = param.valueB * layout.getTypeRatio(1);
		    	}
		    	else if(param.direction.equals("top") || param.direction.equals("bottom"))
		    	{
		    		x1 = param.valueA * layout.getTypeRatio(0);
		    		y1 = param.valueB * layout.getTypeRatio(0);
		    	}
		    	
		    	// Only the first pair is used here; the other three corners are passed as zero.
		    	ac.addPoly(layout, type, param.direction, x1, y1, 0, 0, 0, 0, 0, 0, param.getDelay(), param.getPlayMode(), interpolator, param.getDuration(), param.getCallback());
		    	break;
		    }
		}
		
	}
	
	/**
	 * Starts each stored controller; HashMap iteration order is unspecified, so layers start in no
	 * fixed order.
	 */
	public final void updateAll()
	{
		Set entries = this.effectMap.entrySet();
		Iterator itor = entries.iterator();
		while(itor.hasNext())
		{
			Map.Entry e = (Map.Entry)itor.next();
			AnimationController ac = (AnimationController)this.effectMap.get(e.getKey());
			ac.start();
		}
	}
	
	public final boolean applyQueue(AnimationQueue effectQueue)
	{
		if(effectQueue == null)
		{
			return false;
		}
		
		for(int i = 0; i < effectQueue.size(); i++)
		{
			AnimationParams2 param = effectQueue.get(i);
			String layerName = param.getName();
			AnimationController ac = (AnimationController)effectMap.get(layerName);
			if(ac == null)
			{
				AnimationController newAc = new AnimationController();
				this.effectMap.put(layerName, newAc);
				ac = newAc;
			}
			// A type matched by no case in applyEffect still leaves a controller in the map but
			// adds nothing to it.
			applyEffect(layerName, ac, param.getType(), param);
		}
		return true;
	}
	
}
