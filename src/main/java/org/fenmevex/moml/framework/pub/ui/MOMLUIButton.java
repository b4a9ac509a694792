/*
 * A button UI element built on the label element. It lazily creates a FontFitButton that fills the
 * base group view and supplies default textAlign and padding values. When it receives a defaultImg
 * without a pressedImg attribute, it builds a darkened pressed image and installs a focus/pressed
 * state background on the image view.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.core.framework.DrawableWrapper;
import org.fenmevex.moml.core.framework.FontFitButton;
import org.fenmevex.moml.core.framework.StateDrawables;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIButton extends MOMLUILabel{
	public static ObjectApiInfo objApiInfo;

	public MOMLUIButton(MOMLContext context, MOMLUIFrameLayout MOMLParent, ComponentElement ownerMOML) {
		super(context, MOMLParent, ownerMOML);
	}

	/**
	 * The first call builds the "BUTTON" metadata with the superclass as parent and caches it in
	 * the static field, and every later call returns that same instance.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null){
			objApiInfo = ObjectApiInfo.createObjectApiInfo("BUTTON", "1.1.0", "1.0.0", "", MOMLUIButton.class.getSuperclass());
		}
		return objApiInfo;
	}

	/**
	 * Adds centering only on the axes the caller left open. For example, "top" becomes
	 * "top|hCenter", "left" becomes "left|vCenter", an empty value gets both, and "center" is
	 * returned unchanged.
	 */
	protected final String addTextAlignDefault(String textAlign) {
		if (MOMLMisc.isOptionTrue(textAlign, "center")) {
			// already centered in both directions
		} else {
			if (!MOMLMisc.isOptionTrue(textAlign, "hCenter") && !MOMLMisc.isOptionTrue(textAlign, "left") && !MOMLMisc.isOptionTrue(textAlign, "right")) {
				textAlign += "|hCenter";
			}
			if (!MOMLMisc.isOptionTrue(textAlign, "vCenter") && !MOMLMisc.isOptionTrue(textAlign, "top") && !MOMLMisc.isOptionTrue(textAlign, "bottom")) {
				textAlign += "|vCenter";
			}
		}
		return textAlign;
	}

	/**
	 * The view is created only once, on first access. It is added to the base group and then set
	 * to MATCH_PARENT on both axes so it fills that group. setOnClickListener goes through here,
	 * so registering a listener also creates the view.
	 */
	public Button getCtrlView() {
		if (ctrlView == null) {
			ctrlView = new FontFitButton(this, getWindowContext());
			getBaseGroupView().addView(ctrlView);
			((Button)ctrlView).setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			((Button)ctrlView).setIncludeFontPadding(false);
			((Button)ctrlView).setFocusable(true);
		}

		return (Button)ctrlView;
	}

	protected final String getDefaultAttrValue(String attrName) {
		if (attrName.equals("textAlign")) {
			return "center";
		} else if (attrName.equals("padding")) {
			return "5,5,5,5";
		}

		return super.getDefaultAttrValue(attrName);
	}
	
	public void setOnClickListener(View.OnClickListener clickListener){
		getCtrlView().setOnClickListener(clickListener);
	}
	
	/**
	 * A pressed image is only synthesized for defaultImg when pressedImg is empty. A non-bitmap
	 * drawable leaves any earlier pressedDw in place, and a null drawable clears it. The state
	 * background is then rebuilt from defaultDw and pressedDw in either case.
	 */
	public void updateImage(String strAttr, Drawable imageDrawable, String strVal) {
		super.preUpdateImage(strAttr, imageDrawable);
		
		StateDrawables stateDrawables = new StateDrawables();
		
		if (strAttr.equals("defaultImg")) {
			if (!MOMLMisc.isNotEmpty(getAttrValue("pressedImg"))) {
				if (imageDrawable instanceof BitmapDrawable) {
					BitmapDrawable bitmapDrawable = (BitmapDrawable) imageDrawable;

					// The color filter goes on a new drawable over the same bitmap, so the default
					// drawable object is not tinted. The multiply color scales each channel down,
					// which gives the darker pressed look.
					BitmapDrawable d = new BitmapDrawable(bitmapDrawable.getBitmap());
					d.setColorFilter(new LightingColorFilter(0xFFCCCCCC, 0x000001));
					pressedDw = new DrawableWrapper(d);
				}
				if (imageDrawable == null) {
					pressedDw = null;
				}
			}
		}

		StateListDrawable stateListDrawable = stateDrawables.createFocusStateDrawable(defaultDw, pressedDw);
		getImgView().setBackgroundDrawable(stateListDrawable);
		
		super.postUpdateImage(strAttr, strVal);
	}
	

}
