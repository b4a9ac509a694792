/*
 * Sets the background of a label's image view from its "defaultImg" attribute, rounding corners
 * through FilterEffectApplier. A defaultImg starting with '#' is turned into a gradient, drawn
 * into a bitmap sized to the label and then rounded. Any other defaultImg applies filterType and
 * rounding to the inherited defaultDw. With no defaultImg, defaultDw is set unchanged. The update
 * runs between the parent's preUpdateImage and postUpdateImage.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import org.fenmevex.moml.core.framework.FilterEffectApplier;
import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * SHAPELABEL class is a rectangle area, it can create a round or rectangle area and can set the background color dynamically.
 * It can show images with a color filter.
 * 
 */
public class MOMLUIShapeLabel extends MOMLUILabel {

	private FilterEffectApplier filterApplier = null;
	private MOMLContext momlContext = null;
	private Bitmap shapeBitmap = null;
	private Bitmap resultBitmap = null;
	
	public MOMLUIShapeLabel(MOMLContext momlContext, MOMLUIFrameLayout parent, ComponentElement uiElement) {
		super(momlContext, parent, uiElement);
		
		if(uiElement.getAttrValue("defaultImg") != null) {
			this.getCtrlView().setBackgroundColor(Color.TRANSPARENT);
		}
		filterApplier = new FilterEffectApplier(getWindowContext());
		this.momlContext = momlContext;
	}

	/**
	 * split takes a regex, so "true,false,true,true" with "," gives four entries, one per corner
	 * flag.
	 */
	private static String[] resolveDefaultLayout(String sLayout, String aStrAnchor) {
		String[] returnArray = sLayout.split(aStrAnchor);
		return returnArray;
	}
	
	@Override
	public void updateImage(String src, Drawable dw, String effectOption) {
		super.preUpdateImage(src, dw);
		
		Drawable drawable = null;
		String filterType = getAttrValue("filterType");
		// Stays "0" when the attribute is absent or empty.
		String roundValue = "0";
		if (getAttrValue("roundValue") != null && !getAttrValue("roundValue").isEmpty()) {
			roundValue = getAttrValue("roundValue");
		}
		
		// All four corners are rounded by default; a roundRect attribute replaces the whole array
		// with as many entries as its list holds.
		String[] roundRect = {"true", "true", "true", "true"};
		if (getAttrValue("roundRect") != null) {
			roundRect = resolveDefaultLayout(getAttrValue("roundRect"), ",");
		}
		
		String defaultImg = getAttrValue("defaultImg");
		String isGradient = getAttrValue("gradient");
		CallContext callContext = new CallContext(this);
		
		if (defaultImg != null && defaultImg.charAt(0) == '#') {

			GradientDrawable gradient = filterApplier.createGradientDrawable(defaultImg, isGradient);
			// Width and height are truncated to int, so a width of 120.7 becomes 120 pixels.
			shapeBitmap = filterApplier.drawableToBitmap(gradient, (int)getMOMLWidth(callContext), (int)getMOMLHeight(callContext));
			// A null filter type here means the color case only gets rounding; filterType is used
			// only in the other branch.
			resultBitmap = filterApplier.applyFilter(shapeBitmap, roundValue, roundRect, null);
			drawable = new BitmapDrawable(getResources(), resultBitmap);
			getImgView().setBackgroundDrawable(drawable);
			
		} else if (defaultImg != null && defaultImg.charAt(0) != '#') {
			
			// With no defaultDw, the image view's background is left as it was.
			if( defaultDw != null) {
				drawable = filterApplier.applyFilter(defaultDw, roundValue, roundRect, filterType);
				getImgView().setBackgroundDrawable(drawable);
			}
		} else {
			getImgView().setBackgroundDrawable(defaultDw);
		}
		
		super.postUpdateImage(src, effectOption);
	}
	
}
