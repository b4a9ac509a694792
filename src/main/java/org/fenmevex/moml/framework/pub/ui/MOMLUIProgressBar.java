package org.fenmevex.moml.framework.pub.ui;

import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.core.framework.ProgressBarHolder;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.util.MOMLColor;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * Android Progress Bar interface
 *
 */
public class MOMLUIProgressBar extends AttributedFrameLayout {
	public static ObjectApiInfo objApiInfo = null;
	
	private ProgressBarHolder barHelper;
	private String platform;

	//=============================================================
	// Constructor for Internal use
	//=============================================================
	public MOMLUIProgressBar( MOMLContext momlContext, MOMLUIFrameLayout parentView, ComponentElement momlObj) {
		super(momlContext, parentView, momlObj);
	}

	//=============================================================
	// Internal override method / Internal method / iNTERNAL Data
	//=============================================================
	

	/**
	 * 플랫폼별 적용점
	 */
	@Override
	protected final String getDefaultAttrValue(String propName) {
		return null;
	}
	
	private void applyEffect(String platform){
		// Any value other than "iOS", including null, takes the android path. There defaultImg is
		// read as a background colour.
		if (MOMLMisc.equalsOrBothEmpty(platform, "iOS")) {
			this.platform = "iOS";
		} else{
			// android
			this.platform = "android";
			
			String defaultImg = getAttrValue("defaultImg");
			if (defaultImg != null){ 
				this.setBackgroundColor(MOMLColor.parseColor(defaultImg));
			}
		}
		
		// progressbar 단일생성
		getProgressBar();
	}
	
	public static ObjectApiInfo getObjectApiInfo() {
		// The info is built lazily on first call and then shared by every instance.
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("PROGRESSBAR", "1.0.2", "1.0.2", "", MOMLUIProgressBar.class.getSuperclass());
			objApiInfo.registerProperty("style", null, "1.0.2", "1.0.2", ""); // default , iOS
			objApiInfo.registerProperty("progress", null, "1.0.2", "1.0.2", "");  // integer string
			objApiInfo.registerProperty("max", null, "1.0.2", "1.0.2", "");  // integer string
		}
		return objApiInfo;
	}

	//=============================================================
	// Internal Method Method / Internal override method
	//=============================================================
	/**
	 * progress
	 */
	public ProgressBarHolder getProgressBar() {
		if (barHelper == null) {
			// This is built only once, with the platform that is set at that moment.
			barHelper = new ProgressBarHolder(this, platform);
		}
		return barHelper;
	}
	
	/**
	 * 플랫폼별 적용점
	 */
	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
		// The holder is created once and keeps the platform it was given, so the style must be
		// applied before the first getProgressBar call. A later style change does not rebuild it.
		applyEffect(getAttrValue("style"));
		
        String maxValue = parseLayoutAttrScript("max");
        String progressValue = parseLayoutAttrScript("progress");
        // A missing or empty max becomes 100 and a missing progress becomes 0. Non-numeric text
        // makes Integer.parseInt throw NumberFormatException.
        if (maxValue != null && !maxValue.equals("")){
        	getProgressBar().setMax2(Integer.parseInt(maxValue));
        } else {
        	getProgressBar().setMax2(100);
        }
        if (progressValue != null && !progressValue.equals("")){
        	getProgressBar().setProgress2(Integer.parseInt(progressValue));
        } else {
        	getProgressBar().setProgress2(0);
        }
        
		getProgressBar();
		setProgressImg(parseLayoutAttrScript("progressImg"));
	}

	//=============================================================
	// Attribute Set Method
	//=============================================================
	/**
	 * progress bar max 값 설정
	 * 
	 * @param value				- progressbar 최대값
	 */
	public void setMax(int value){
		getProgressBar().setMax2(value);
	}
	
	/**
	 * progress
	 * Progress 값 설정
	 * 
	 * @param value			- 설정할 progress 값
	 */
	public void setProgress(int value){
		// The progress attribute is stored only when setProgress2 returns true, so the attribute
		// and the bar stay in step.
		if (getProgressBar().setProgress2(value)){
			setAttrValue("progress", String.valueOf(value));
		}
	}
	
	/**
	 * progress
	 * Progress Image 설정
	 * 
	 * @param value			- 설정할 image name 또는 색상값
	 */
	public void setProgressImg(String value){
		setAttrValue("progressImg", value);
		// A value that is not a colour, such as an image name, is still stored but is not applied
		// here.
		if (MOMLColor.isColor(value)) {
			getProgressBar().setProgressColor(MOMLColor.parseColor(value));
		}
	}

	//=============================================================
	// Interface for Object API
	//=============================================================
	
	
	/**
	 * Progress  크기값 리턴
	 * 
	 * @return 		- Progress  크기값
	 */
	public int getMax(){
		return getProgressBar().getMax2();
	}
	
	/**
	 * Progress  값 리턴
	 * 
	 * @return 		- Progress  값
	 */
	public int getProgress(){
		return getProgressBar().getProgress2();
	}
	
}
