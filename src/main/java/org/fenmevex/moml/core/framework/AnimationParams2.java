/*
 * Holds one animation request for a named layer: effect type, coordinates or alpha values, timing,
 * interpolator name, play mode and script callback. Callers fill it through the init method for
 * the effect family, and each of these sets the shared fields via initBase. AnimationDispatcher
 * reads the private values through getters and reads direction and valueA to valueH directly as
 * package fields.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.ScriptObject;

public final class AnimationParams2{
	private String name;
	int type;
	String direction;
	int valueA;
	int valueB;
	int valueC;
	int valueD;
	int valueE;
	int valueF;
	int valueG;
	int valueH;
	private float fromX;
	private float fromY;
	private float toX;
	private float toY;
	private int repeatCount;
	private float alphaFrom;
	private float alphaTo;
	private String interpolatorName;
	private int duration;
	private int delay;
	/**
	 * 1 is the default play mode; parseMode changes it to 2 only for "reverse".
	 */
	private int playMode = 1;
	private ScriptObject callback;

	/**
	 * Any other string, null included, leaves playMode unchanged, since the literal is the
	 * receiver of equals.
	 */
	private void parseMode(String str)
	{
		if("reverse".equals(str))
		{
			playMode = 2;
		}
	}
	private void initBase(String name, int type, String interpolatorName, int duration, ScriptObject callback)
	{
		this.name = name;
		this.type = type;
		this.interpolatorName = interpolatorName;
		this.duration = duration;
		this.callback = callback;
	}

	public final String getName()
	{
		return this.name;
	}
	
	public final void initSlide(String name, int type, float fromX, float fromY, float toX, float toY, int delay, String mode, String interpolatorName, int duration, ScriptObject callback)
	{
		initBase(name, type, interpolatorName, duration, callback);
		this.fromX = fromX;
		this.fromY = fromY;
		this.toX = toX;
		this.toY = toY;
		this.delay = 0;
		// Only initSlide reads a mode string, so records built by the other init methods keep play
		// mode 1.
		parseMode(mode);
	}
	
	/**
	 * Records built here or in initDirectional keep delay at its default of zero.
	 */
	public final void initRepeatAlpha(String name, int type, int repeatCount, 
			float alphaFrom, float alphaTo, String interpolatorName, int duration, ScriptObject callback)
	{
		initBase(name, type, interpolatorName, duration, callback);
		this.repeatCount = repeatCount;
		this.alphaFrom = alphaFrom;
		this.alphaTo = alphaTo;
	}

	/**
	 * The eight values are raw integers; the dispatcher scales them by the layout's type ratios
	 * before use.
	 */
	public final void initDirectional(String name, int type, String direction, 
			int valueA, int valueB, int valueC, int valueD, int valueE, int valueF, int valueG, int valueH,
			String interpolatorName, int duration, ScriptObject callback)
	{
		initBase(name, type, interpolatorName, duration, callback);
		this.direction = direction;
		this.valueA = valueA;
		this.valueB = valueB;
		this.valueC = valueC;
		this.valueD = valueD;
		this.valueE = valueE;
		this.valueF = valueF;
		this.valueG = valueG;
		this.valueH = valueH;
	}


	public final int getType()
	{
		return this.type;
	}
	public final float getFromX()
	{
		return this.fromX;
	}
	public final float getFromY()
	{
		return this.fromY;
	}
	public final float getToX()
	{
		return this.toX;
	}
	public final float getToY()
	{
		return this.toY;
	}
	public final int getRepeatCount()
	{
		return this.repeatCount;
	}
	public final float getAlphaFrom()
	{
		return this.alphaFrom;
	}
	public final float getAlphaTo()
	{
		return this.alphaTo;
	}
	public final String getInterpolatorName()
	{
		return this.interpolatorName;
	}
	public final int getDuration()
	{
		return this.duration;
	}
	
	public final ScriptObject getCallback()
	{
		return this.callback;
	}
	
	public final int getDelay()
	{
		return this.delay;
	}
	
	public final int getPlayMode()
	{
		return this.playMode;
	}
}
