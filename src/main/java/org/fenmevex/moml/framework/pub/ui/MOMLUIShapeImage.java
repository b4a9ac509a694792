/*
 * Draws an image view's background as a rounded, optionally filtered shape. A '#' defaultImg
 * becomes a gradient drawable, is rasterised at the view's MOML size and gets only the corner
 * settings. Any other defaultImg has filterType applied directly to defaultDw, and with no
 * defaultImg the raw defaultDw is used. imageFilter later reapplies a filter for image sources
 * only, using the corner settings and defaultImgAttr remembered from the last updateImage.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.core.framework.FilterEffectApplier;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * 모양 이미지 클래스
 */
public class MOMLUIShapeImage extends MOMLUIImage {
	public static ObjectApiInfo objApiInfo = null;
	private FilterEffectApplier shapeHelper;
	private String roundValue;
	private String[] roundRect;
	private Bitmap baseBitmap, filteredBitmap;
	/**
	 * Cached by updateImage for imageFilter, so imageFilter does nothing before the first update.
	 */
	private String defaultImgAttr;
	
	private MOMLContext context;
	
	public MOMLUIShapeImage(MOMLContext context, MOMLUIFrameLayout superView, ComponentElement uiElement) {
		super(context, superView, uiElement);
		
		shapeHelper = null;
		this.context = null;
		roundValue = "0";
		roundRect = new String[]{"true","true","true","true"};
		baseBitmap = null;
		filteredBitmap = null;
		defaultImgAttr = null;
		
		shapeHelper = new FilterEffectApplier(getWindowContext());
		this.context = context;
	}
	
    /**
     * String.split treats the delimiter as a regex and drops trailing empty entries.
     */
    private static String[] splitByDelimiter(String input, String delimiter) {
		return input.split(delimiter);
	}
    
	/**
	 * The info is built once and cached; imageFilter is registered with one argument.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("SHAPEIMAGE", "1.1.2", "1.1.2", "", MOMLUIShapeImage.class.getSuperclass());

			objApiInfo.registerMethod("imageFilter", null, 1, "1.1.2", "1.1.2","");
		}

		return objApiInfo;
	}	

	/**
	 * StateListDrawable uses the first state that matches, so the pressed entry is added first and
	 * the not-pressed entry serves every other state.
	 */
	public StateListDrawable bitmapImageChange(Bitmap bitmap1, Bitmap bitmap2) {

		BitmapDrawable defaultDraw = new BitmapDrawable(bitmap1);
		BitmapDrawable pressDraw = new BitmapDrawable(bitmap2);
		StateListDrawable d = new StateListDrawable();    
		d.addState(new int[]{android.R.attr.state_pressed}, pressDraw);// pressDraw사용   
		d.addState(new int[]{-android.R.attr.state_pressed}, defaultDraw);// defaultDraw사용  
		return d;
	}
	
	@Override
	public void imageFilter(String filterType) {
		Drawable result = null;
		
		// Colour sources are skipped because their shape is built only in updateImage.
		if (defaultImgAttr != null && defaultImgAttr.charAt(0) != '#') {
            result = shapeHelper.applyFilter(defaultDw, roundValue, roundRect, filterType);
    		getImgView().setBackgroundDrawable(result);
		}
	}

    @Override
    public void updateImage(String attrName, Drawable image, String colorStr) {
		super.preUpdateImage(attrName, image);
		if (getAttrValue("roundValue") != null) {
			if (!getAttrValue("roundValue").isEmpty())
				roundValue = getAttrValue("roundValue");
		}
		
        String filterType = getAttrValue("filterType");
        if (getAttrValue("roundRect") != null)
        	roundRect = splitByDelimiter( getAttrValue("roundRect"), ",");
        
        defaultImgAttr = getAttrValue("defaultImg");
        String gradient = getAttrValue("gradient");
        
        Drawable result = null;
        CallContext _this = new CallContext(this);
        
    	// For a colour source the filter type is null, so only the corner settings shape the
    	// bitmap.
    	if (defaultImgAttr != null && defaultImgAttr.charAt(0) == '#') {
			Drawable dr = shapeHelper.createGradientDrawable(defaultImgAttr, gradient);

			baseBitmap = shapeHelper.drawableToBitmap(dr, (int)this.getMOMLWidth(_this), (int)this.getMOMLHeight(_this));
			filteredBitmap = shapeHelper.applyFilter(baseBitmap, roundValue, roundRect, null);
			result = new BitmapDrawable(getResources(), filteredBitmap);
    		getImgView().setBackgroundDrawable(result);
    	} else if (defaultImgAttr != null && defaultImgAttr.charAt(0) != '#') {
            if (defaultDw != null){
            	result = shapeHelper.applyFilter(defaultDw, roundValue, roundRect, filterType);
        		getImgView().setBackgroundDrawable(result);
            }
    	} else
    		getImgView().setBackgroundDrawable(defaultDw);

    	// Auto width and height are computed after the new background is assigned.
    	initAutoWidthHeight(getImgView());
			super.postUpdateImage(attrName, colorStr);
	}
}
