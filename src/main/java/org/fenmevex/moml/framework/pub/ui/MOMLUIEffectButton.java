/*
 * A button whose background is drawn by a ShapeBackground from overlays, a shape, a border style
 * and a gloss flag, on a software layer. Attribute setters forward their values to that shared
 * effect object. refresh rebuilds the background, either directly when layout bounds change or
 * through a posted EffectButtonRefreshTask after image updates. The refreshPending flag allows
 * only one posted task at a time until clearRefreshPending resets it.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.core.framework.EffectButtonRefreshTask;
import org.fenmevex.moml.core.framework.ShapeBackground;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLUIEffectButton extends MOMLUIButton {
	
	public MOMLUIEffectButton(MOMLContext momlContext, MOMLUIFrameLayout parentElem, ComponentElement uiElement) {
		super(momlContext, parentElem, uiElement);
		
		enableSoftwareLayer(getCtrlView());
		
		effect = new ShapeBackground(this);
	}

	// setLayerType is invoked via reflection so older platforms without it still work
	private static void enableSoftwareLayer(View v){
		// Every reflection failure is only printed, leaving the view on its default layer type.
		Class klass = v.getClass();
		try {
			Method SetLayerType = klass.getMethod("setLayerType",int.class, Paint.class);
			SetLayerType.invoke(v, View.LAYER_TYPE_SOFTWARE, null);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	public String getRoundingValue() {
		return effect.getRadius();
	}

	private ShapeBackground effect;

	private boolean refreshPending;
	
	/**
	 * Until this is called after a posted refresh, scheduleRefresh posts nothing further.
	 */
	public static void clearRefreshPending(MOMLUIEffectButton obj){
		obj.refreshPending = false;
	}
	
	
	/**
	 * Coalesces requests, so several image updates before the task runs produce one post. When
	 * getHandler returns null, as for a detached view, nothing is posted.
	 */
	private void scheduleRefresh(){
		if(refreshPending) return;
		refreshPending = true;
		Handler handler = getHandler();
		if(handler != null){
			handler.post(new EffectButtonRefreshTask(this));
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Rebuilds only when the bounds changed, because createBackground makes a new drawable on
		// each call.
		if(changed){
			refresh();
		}
	}
	
	/**
	 * Sizes the background from the layout parameters rather than the measured size, scaled by the
	 * smaller parent ratio; ratios of 1.5 wide and 2.0 high give 1.5. The control's padding is
	 * passed to the effect along with the size.
	 */
	public void refresh(){
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		int width = layoutParams.width;
		int height = layoutParams.height;
		float ratio = Math.min(getParentWidthRatio(), getParentHeightRatio());
		Rect padding = new Rect(getCtrlView().getPaddingLeft(), getCtrlView().getPaddingTop(), getCtrlView().getPaddingRight(), getCtrlView().getPaddingBottom());
		
		Drawable dw = effect.createBackground(width, height, ratio, padding);
		getCtrlView().setBackgroundDrawable(dw);
		getCtrlView().invalidate();
	}
	
	@Override
	public void updateImage(String propName, Drawable dw, String path) {
		// After the superclass pre-step, the default and pressed drawables are handed to the
		// effect. The rebuild is deferred to the posted task instead of running here.
		super.preUpdateImage(propName, dw);
		effect.setDefaultDrawable(defaultDw);
		effect.setPressedDrawable(pressedDw);
		
		scheduleRefresh();
		
		super.postUpdateImage(propName, path);
	}
	
	
	/**
	 * "glossIcon" and "round" set several effect values at once; any other value is only stored.
	 * setMOMLAttribute calls this before the individual setters, so explicit non-null attributes
	 * override the preset.
	 */
	public void setStyle(String v) {
		if(v == null) return;
		styleValue = v;
		setAttrValue("style", v);

		if(v.equals("glossIcon")){
			setOverlay4("gradation:bt|#00000000|#50000000|#00000000");
			setOverlay5("image:stripe");
			setGlossEffect("true");
			setShape("roundRect(20)");
			setBorderStyle("emboss");
		} else if(v.equals("round")){			
			setOverlay5("gradation:tb|#a0ffffff|#00000000");
			setShape("roundRect(10)");
			setBorderStyle("emboss");
		}
	}
	
 	private String styleValue;
	
	public String getStyle() {
		return styleValue;
	}
	
	public void setRounding(String rating) {
		if(rating==null) return;
		setAttrValue("rounding", rating);
		effect.setRadius(rating);
	}

	/**
	 * Border, gloss and overlay values live only in the effect and are not written to the
	 * attribute map, unlike style and rounding.
	 */
	public void setBorderStyle(String v) {
		if(v==null) return;
		
		effect.setBorder(v);
	}
	
	public String getBorderStyle(){
		return effect.getBorder();
	}
	
	
	public void setGlossEffect(String glossEffect) {
		if(glossEffect==null) return;
		effect.setShadowFlag(glossEffect);
	}
	
	
	public String getGlossEffect() {
		return effect.getShadowFlag();
	}
	
	
	
	public void setOverlay1(String v){
		if(v==null) return;
		effect.setOverlay1(v);
	}


	public String getOverlay1() {
		return effect.getOverlay1();
	}
	
	public void setOverlay2(String v){
		if(v==null) return;
		effect.setOverlay2(v);	
	}
	
	public String getOverlay2() {
		return effect.getOverlay2();
	}
	
	public void setOverlay3(String v){
		if(v==null) return;
		effect.setOverlay3(v);
	}
	
	public String getOverlay3() {
		return effect.getOverlay3();
	}
	
	public void setOverlay4(String v){
		if(v==null) return;
		effect.setOverlay4(v);
	}
	
	public String getOverlay4() {
		return effect.getOverlay4();
	}
	
	
	public void setOverlay5(String v){
		if(v==null) return;
		effect.setOverlay5(v);
	}
	
	public String getOverlay5() {
		return effect.getOverlay5();
	}
	
	
	/**
	 * Each paddingN value is passed to the effect as the path of overlay N.
	 */
	public void setPadding1(String v){
		if(v==null) return;
		effect.setOverlay1Path(v);
	}
	
	public void setPadding2(String v){
		if(v==null) return;
		effect.setOverlay2Path(v);
	}
	
	public void setPadding3(String v){
		if(v==null) return;
		effect.setOverlay3Path(v);
	}
	
	public void setPadding4(String v){
		if(v==null) return;
		
		effect.setOverlay4Path(v);
	}
	
	
	public void setPadding5(String v){
		if(v==null) return;
		effect.setOverlay5Path(v);
	}
	
	public void setShape(String v){
		if(v==null) return;
		effect.setShape(v);
	}
	
	public String getShape() {
		return effect.getShape();
	}
	
	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
		
		// Each setter skips null results, so absent attributes leave preset or earlier values
		// intact. Shape is applied after rounding.
		setStyle(getAttrScriptResult("style"));
		
		setOverlay1(getAttrScriptResult("overlay1"));
		
    	setOverlay2(getAttrScriptResult("overlay2"));
    	setOverlay3(getAttrScriptResult("overlay3"));
    	setOverlay4(getAttrScriptResult("overlay4"));
    	setOverlay5(getAttrScriptResult("overlay5"));
    	
    	setPadding1(getAttrScriptResult("padding1"));
    	setPadding2(getAttrScriptResult("padding2"));
    	setPadding3(getAttrScriptResult("padding3"));
    	setPadding4(getAttrScriptResult("padding4"));
    	setPadding5(getAttrScriptResult("padding5"));
    	
    	setBorderStyle(getAttrScriptResult("borderStyle"));
    	setGlossEffect(getAttrScriptResult("glossEffect"));
    	
    	setRounding(getAttrScriptResult("rounding"));
    	setShape(getAttrScriptResult("shape"));
	}
	
	
	public static ObjectApiInfo objApiInfo;
	
	/**
	 * Built once and cached on top of the description of MOMLUIButton's superclass; "gloss" is
	 * exposed as an alias of glossEffect.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if(objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("STYLEBUTTON", "1.1.2", "1.1.2", "", MOMLUIButton.class.getSuperclass());
			objApiInfo.registerProperty("borderStyle", null, "1.1.4", "1.1.4", null);
			
			objApiInfo.registerProperty("gloss", "glossEffect", "1.1.4", "1.1.4", null);
			
			objApiInfo.registerProperty("overlay1", null, "1.1.2", "1.1.2", null);
			objApiInfo.registerProperty("overlay2", null, "1.1.2", "1.1.2", null);
			objApiInfo.registerProperty("overlay3", null, "1.1.2", "1.1.2", null);
			objApiInfo.registerProperty("overlay4", null, "1.1.2", "1.1.2", null);
			objApiInfo.registerProperty("overlay5", null, "1.1.2", "1.1.2", null);
			
			objApiInfo.registerProperty("padding1", null, "1.1.2", "1.1.2", null);
			objApiInfo.registerProperty("padding2", null, "1.1.2", "1.1.2", null);
			objApiInfo.registerProperty("padding3", null, "1.1.2", "1.1.2", null);
			objApiInfo.registerProperty("padding4", null, "1.1.2", "1.1.2", null);
			objApiInfo.registerProperty("padding5", null, "1.1.2", "1.1.2", null);
			
			objApiInfo.registerProperty("shape", null, "1.1.4", "1.1.4", null);
			objApiInfo.registerProperty("style", null, "1.1.4", "1.1.4", null);
		}
		
		return objApiInfo;
	}
}
