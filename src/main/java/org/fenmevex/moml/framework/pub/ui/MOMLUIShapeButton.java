/*
 * Draws a button background as a pressed and unpressed state drawable built from filtered bitmaps.
 * A '#' colour value becomes a gradient drawable that is rasterised at the button's MOML size. An
 * image value is rasterised from the inherited defaultDw or pressedDw instead. Each bitmap then
 * passes through FilterEffectApplier with the corner settings and, for image sources, a filter
 * type. When there is no pressedImg and the default image is a bitmap, a dimmed copy becomes the
 * pressed drawable. updateImage runs between the parent's preUpdateImage and postUpdateImage.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.core.framework.DrawableWrapper;
import org.fenmevex.moml.core.framework.FilterEffectApplier;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * 모양 버튼 클래스
 */
public class MOMLUIShapeButton extends MOMLUIButton{
	private FilterEffectApplier shapeHelper;
	/**
	 * The defaults are "0" and all four corners "true". The fields keep their values across
	 * updateImage calls, so a later empty roundValue keeps the earlier value.
	 */
	private String roundValue;
	private String[] roundRect;
	/**
	 * These are overwritten on each updateImage that builds a state drawable.
	 */
	private Bitmap baseBitmap, filteredBitmap;
	private Bitmap pressedBaseBitmap, pressedFilteredBitmap;
	
	private MOMLContext context;

	
	public MOMLUIShapeButton(MOMLContext context, MOMLUIFrameLayout superView, ComponentElement uiElement) {
		super(context, superView, uiElement);
		
		shapeHelper = null;
		this.context = null;
		roundValue = "0";
		roundRect = new String[]{"true","true","true","true"};
		baseBitmap = null;
		filteredBitmap = null;
		pressedBaseBitmap = null;
		pressedFilteredBitmap = null;

		if (uiElement.getAttrValue("defaultImg") != null)
			getCtrlView().setBackgroundColor(Color.TRANSPARENT);

		shapeHelper = new FilterEffectApplier(getWindowContext());
		this.context = context;
	}
	
	@Override
	public final void onInitialUpdate() {
		super.onInitialUpdate();
		
	}
	
    /**
     * String.split treats the delimiter as a regex and drops trailing empty strings, so
     * "true,true,," yields only two entries.
     */
    private static String[] splitByDelimiter(String input, String delimiter) {
		return input.split(delimiter);
	}

    @Override
    public void setOnClickListener(View.OnClickListener paramOnClickListener) {
    	// The listener goes to the inner control view rather than to this frame.
    	getCtrlView().setOnClickListener(paramOnClickListener);
    }

    /**
     * 이미지를 변경한다.
     * @param attrName 이미지 속성 이름
     * @param image 이미지 리소스
     * @param colorStr 색상값
     */
	@Override
	public void updateImage(String attrName, Drawable image, String colorStr) {
		super.preUpdateImage(attrName, image);
		
		if(attrName.equals("defaultImg")) {
			String pressedImg = getAttrValue("pressedImg");
			
			// pressedImg 가 없으면 기본 이미지를 어둡게 만들어 눌림 이미지로 사용한다.
			if(!MOMLMisc.isNotEmpty(pressedImg) && image instanceof BitmapDrawable) {
				BitmapDrawable bmd = (BitmapDrawable) image; 
				BitmapDrawable copyOfImage =  new BitmapDrawable(getResources(), bmd.getBitmap());
				ColorFilter filter = new LightingColorFilter(0xFFCCCCCC, 1); 

				copyOfImage.setColorFilter(filter);
				
				DrawableWrapper dw = new DrawableWrapper(copyOfImage);
				pressedDw = dw;
			}
		}
		
		if (getAttrValue("roundValue") != null) {
			if (!getAttrValue("roundValue").isEmpty())
				roundValue = getAttrValue("roundValue");
		}
		
        String defaultFilterType = getAttrValue("defaultFilterType");
        String pressedFilterType = getAttrValue("pressedFilterType");
        
        String gradient = getAttrValue("gradient");
        if (getAttrValue("roundRect") != null)
        	roundRect = splitByDelimiter( getAttrValue("roundRect"), ",");
        
        String defaultImgAttr = getAttrValue("defaultImg");
        String pressedImgAttr = getAttrValue("pressedImg");
        
        Drawable result = null;
        CallContext _this = new CallContext(this);
    	
        // Nothing is built unless both defaultDw and pressedDw are set. result then stays null,
        // and the current background is kept.
        if (defaultDw != null && pressedDw != null) {
	    	if (defaultImgAttr != null && defaultImgAttr.charAt(0) == '#') {
	    		// A colour default with no pressed value uses the same colour for both states.
	    		if (pressedImgAttr == null || pressedImgAttr.isEmpty())
	    			pressedImgAttr = defaultImgAttr;

				Drawable dr = shapeHelper.createGradientDrawable(defaultImgAttr, gradient);

				// Bitmaps are sized to the MOML width and height cast to int. Colour sources get a
				// null filter type, so only the corner settings apply.
				baseBitmap = shapeHelper.drawableToBitmap(dr, (int)this.getMOMLWidth(_this), (int)this.getMOMLHeight(_this));
				filteredBitmap = shapeHelper.applyFilter(baseBitmap, roundValue, roundRect, null);

				if (pressedImgAttr.charAt(0) == '#') {
					dr = shapeHelper.createGradientDrawable(pressedImgAttr, gradient);

					pressedBaseBitmap = shapeHelper.drawableToBitmap(dr, (int)this.getMOMLWidth(_this), (int)this.getMOMLHeight(_this));
					pressedFilteredBitmap = shapeHelper.applyFilter(pressedBaseBitmap, roundValue, roundRect, null);
				} else {
					// A non-colour pressed value is rasterised from pressedDw and given
					// pressedFilterType.
					pressedBaseBitmap = shapeHelper.drawableToBitmap(pressedDw, (int)this.getMOMLWidth(_this), (int)this.getMOMLHeight(_this));
					pressedFilteredBitmap = shapeHelper.applyFilter(pressedBaseBitmap, roundValue, roundRect, pressedFilterType);
				}

				result = shapeHelper.createStateDrawable(filteredBitmap, pressedFilteredBitmap);
			} else {
				// An image default is rasterised from defaultDw and given defaultFilterType.
				baseBitmap = shapeHelper.drawableToBitmap(defaultDw, (int)this.getMOMLWidth(_this), (int)this.getMOMLHeight(_this));
				filteredBitmap = shapeHelper.applyFilter(baseBitmap, roundValue, roundRect, defaultFilterType);

				if (pressedImgAttr != null && !pressedImgAttr.isEmpty() && pressedImgAttr.charAt(0) == '#') {
					Drawable dr = shapeHelper.createGradientDrawable(pressedImgAttr, gradient);

					pressedBaseBitmap = shapeHelper.drawableToBitmap(dr, (int)this.getMOMLWidth(_this), (int)this.getMOMLHeight(_this));
					pressedFilteredBitmap = shapeHelper.applyFilter(pressedBaseBitmap, roundValue, roundRect, null);
				} else {
					pressedBaseBitmap = shapeHelper.drawableToBitmap(pressedDw, (int)this.getMOMLWidth(_this), (int)this.getMOMLHeight(_this));
					pressedFilteredBitmap = shapeHelper.applyFilter(pressedBaseBitmap, roundValue, roundRect, pressedFilterType);
				}

				result = shapeHelper.createStateDrawable(filteredBitmap, pressedFilteredBitmap);
			}
        }

    	if (result != null)
    		getImgView().setBackgroundDrawable(result);

			// postUpdateImage runs whether or not a new background was set.
			super.postUpdateImage(attrName, colorStr);
	}
}
