/*
 * A two-sided image that shows either a front or a back ImageView and can animate a rotation
 * between them. setMOMLAttribute builds both views, resolves their image paths and parses the
 * angles and duration. Images load through the image cache and arrive in updateImage, which routes
 * each drawable to the side whose path matches. applyRotation starts a MOMLUIFlipAnimation over
 * the front angles with a FlipImageAnimationListener attached. Static accessors expose the views,
 * centre, duration and back angles.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.core.framework.FlipImageAnimationListener;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIFlipImage extends AttributedFrameLayout {
	
	private ImageView frontView;
	
	private ImageView backView;
    
    private String frontPath;
    
    private String backPath;
    
    private int duration;
    
    private float centerX;
    
    private float centerY;
    
    private float frontStartAngle;
    
    private float frontEndAngle;
    
    private float backStartAngle;
    
    private float backEndAngle;
    
    public static float zeroAngle() {
    	float zeroAngle = 0f;
    	return zeroAngle;
    }
    
    /**
     * The pivot is recomputed from the current size on each call, so a 200 by 100 view rotates
     * about (100, 50). The duration is in milliseconds.
     */
    public void applyRotation() {
    	centerX = getWidth()/2f;
    	centerY = getHeight()/2f;
    	
    	final MOMLUIFlipAnimation rotation = new MOMLUIFlipAnimation(frontStartAngle, frontEndAngle, centerX, centerY, zeroAngle(), true);
    	rotation.setDuration(duration);
    	rotation.setAnimationListener(animationListener);
    	
    	startAnimation(rotation);
    }

    private Animation.AnimationListener animationListener = new FlipImageAnimationListener(this);

	public MOMLUIFlipImage(MOMLContext momlContext, MOMLUIFrameLayout parentElem, ComponentElement uiElement) {
		super(momlContext, parentElem, uiElement);
	}
	
	/**
	 * Returns null for every key, which lets setMOMLAttribute detect absent angle and duration
	 * attributes and fall back to its defaults.
	 */
	@Override
    protected final String getDefaultAttrValue(String key) {
		return null;
    }	
 

	/**
	 * Resolves the path relative to this element and loads it at the current size. updateImage
	 * then matches the loaded path against frontPath.
	 */
	public void setFrontImg(String path) {
		frontPath = MOMLMisc.resolveUrl(uiElement.getRelativePath(), path);
		imgCache.loadImage(getMomlContext(), frontPath, "frontPath", getWidth(), getHeight(), "SHOW");
	}
	
	public void setBackImg(String path) {
		backPath = MOMLMisc.resolveUrl(uiElement.getRelativePath(), path);
		imgCache.loadImage(getMomlContext(), backPath, "backPath", getWidth(), getHeight(), "SHOW");
	}

	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
		setTouchListener(this);
		
		frontPath = MOMLMisc.resolveUrl(uiElement.getRelativePath(), getAttrValue("frontImg"));
		backPath = MOMLMisc.resolveUrl(uiElement.getRelativePath(), getAttrValue("backImg"));
				
		// Null paths become empty strings, so onInitialUpdate skips loading them.
		if(frontPath == null) {
			frontPath = "";
		}
		if(backPath == null) {
			backPath = "";
		}

		frontView = new ImageView(getWindowContext());
		backView = new ImageView(getWindowContext());
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		frontView.setLayoutParams(params);
		backView.setLayoutParams(params);
		
		// Both views fill the layout, and only the front starts visible.
		backView.setVisibility(View.GONE);
		
		addView(frontView);
		addView(backView);
		
		//set animation setting.
		//값이 없을 경우 front view 0도 -> 90도 회전, back view 270도 -> 360도 회전하는 기본 동작을 설정
		String frontStartAngleValue = getAttrValue("frontStartAngle");
		String frontEndAngleValue = getAttrValue("frontEndAngle");
		String backStartAngleValue = getAttrValue("backStartAngle");
		String backEndAngleValue = getAttrValue("backEndAngle");
		
		// One unparsable angle resets all four: frontStartAngle "10" with frontEndAngle "abc" ends
		// as 0 and 90.
		try {
			if(frontStartAngleValue != null) frontStartAngle = Float.parseFloat(frontStartAngleValue);
			else frontStartAngle = 0f;
			
			if(frontEndAngleValue != null) frontEndAngle = Float.parseFloat(frontEndAngleValue);
			else frontEndAngle = 90f;
			
			if(backStartAngleValue != null) backStartAngle = Float.parseFloat(backStartAngleValue);
			else backStartAngle = 270f;
			
			if(backEndAngleValue != null) backEndAngle = Float.parseFloat(backEndAngleValue);
			else backEndAngle = 360f;
		} catch(NumberFormatException e) {
			e.printStackTrace();
			
			frontStartAngle = 0f;
			frontEndAngle = 90f;
			backStartAngle = 270f;
			backEndAngle = 360f;
		}	
		String durationValue = getAttrValue("duration");
		
		try {
			// Defaults to 150 when the value is absent or not an integer.
			if(durationValue != null) duration = Integer.parseInt(durationValue);
			else duration = 150;
		} catch(NumberFormatException e) {
			e.printStackTrace();
			
			duration = 150;
		}
	}
	
	/**
	 * Only "front" and "back" are accepted. Any other value, including null, changes neither
	 * visibility nor the stored state.
	 */
	public void setState(String s) {
		if("back".equals(s)) {
			frontView.setVisibility(View.GONE);
			backView.setVisibility(View.VISIBLE);
			
			super.setAttrValue("state", s);
		} else if("front".equals(s)) {
			frontView.setVisibility(View.VISIBLE);
			backView.setVisibility(View.GONE);
			
			super.setAttrValue("state", s);
		}
	}

	@Override
	public final void onInitialUpdate() {
		super.onInitialUpdate();

		// Empty paths are skipped. Each load names its property, and the result comes back through
		// updateImage.
		if(frontPath != null) {
			if(!frontPath.equals("")) {
				imgCache.loadImage(getMomlContext(), frontPath, "frontPath", getWidth(), getHeight(), "SHOW");
			}
		}

		if(backPath != null) {
			if(!backPath.equals("")) {
				imgCache.loadImage(getMomlContext(), backPath, "backPath", getWidth(), getHeight(), "SHOW");
			}
		}
	}

	@Override
	public void updateImage(String propName, Drawable dw, String path) {
		super.updateImage(propName, dw, path);
		
		getImgView().setBackgroundDrawable(defaultDw);
		
		// Sides are matched by path, so when both paths are equal the same drawable goes to both
		// views.
		if(path.equals(frontPath)) {
			frontView.setBackgroundDrawable(dw);
		}
		
		if(path.equals(backPath)) {
			backView.setBackgroundDrawable(dw);
		}
	}

	public static ImageView getFrontView(MOMLUIFlipImage obj) {
		return obj.frontView;
	}

	public static ImageView getBackView(MOMLUIFlipImage obj) {
		return obj.backView;
	}

	public static float getCenterX(MOMLUIFlipImage obj) {
		return obj.centerX;
	}

	public static float getCenterY(MOMLUIFlipImage obj) {
		return obj.centerY;
	}

	public static int getDuration(MOMLUIFlipImage obj) {
		return obj.duration;
	}
	public static float getBackStartAngle(MOMLUIFlipImage obj) {
		return obj.backStartAngle;
	}

	public static float getBackEndAngle(MOMLUIFlipImage obj) {
		return obj.backEndAngle;
	}

	public static ObjectApiInfo objApiInfo;
	
	/**
	 * Built once and cached; registers the four script methods with their argument counts.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if(objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("FLIPIMAGE", "1.0.0.dev", "1.0.0", "", MOMLUIFlipImage.class.getSuperclass());
			objApiInfo.registerMethod("applyRotation", null, 0, "1.0.0.dev", "1.0.0", "");
			objApiInfo.registerMethod("setFrontImg", null, 1, "1.0.0.dev", "1.0.0", "");
			objApiInfo.registerMethod("setBackImg", null, 1, "1.0.0.dev", "1.0.0", "");
			objApiInfo.registerMethod("setState", null, 1, "1.0.0.dev", "1.0.0", "");

		}
		
		return objApiInfo;
	}
}
