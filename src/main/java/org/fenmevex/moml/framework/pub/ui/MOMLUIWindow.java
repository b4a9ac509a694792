/*
 * A frame layout for a window element that can be built with or without a parent and element. On
 * an image update it sets defaultDw as the background of its image view between the parent's pre
 * and post update hooks. It has no attribute defaults.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

public class MOMLUIWindow extends AttributedFrameLayout
{
	public MOMLUIWindow(MOMLContext momlContext)
	{
		super(momlContext);
	}

	public MOMLUIWindow(MOMLContext momlContext, ComponentElement uiElement)
	{
		super(momlContext, null, uiElement);
	}
	
	public MOMLUIWindow(MOMLContext momlContext, MOMLUIFrameLayout parent, ComponentElement uiElement)
	{
		super(momlContext, parent, uiElement);
	}

	@Override
	public void updateImage(String value, Drawable icon, String param)
	{
		// The pre-update hook runs first, then defaultDw becomes the background, then the
		// post-update hook receives param.
		super.preUpdateImage(value, icon);

		getImgView().setBackgroundDrawable(defaultDw);

		super.postUpdateImage(value, param);
	}

	protected String getDefaultAttrValue(String attr)
	{
		return null;
	}

	private void exportDrawingToFile()
	{
		getAttrValue("backgroundSound");
	}

	protected void setMOMLAttribute()
	{
		super.setMOMLAttribute();

		exportDrawingToFile();

		int functionType = getFunctionCallType();
		// flag 4 in the function call type suppresses the touch listener
		if ((functionType & 4) == 0)
		{
			setTouchListener(this);
		}
	}

	public void removeAllViews()
	{
		// Iterates over a copy because removeView can change childViews during the loop.
		List<MOMLUIFrameLayout> copiedCachedAppViewList = new ArrayList<MOMLUIFrameLayout>(childViews);

		for (MOMLUIFrameLayout appView : copiedCachedAppViewList)
		{
			removeView(appView);
		}
		return;
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
	}
}
