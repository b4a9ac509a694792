/*
 * A popup component: it supplies script defaults for click and back-key handling, becomes its own
 * touch listener after the attribute pass, turns on the popup effect, and exposes showEffect and
 * hideEffect as script properties.
 */
package org.fenmevex.moml.framework.pub.ui;

import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLUIPopup extends AttributedFrameLayout {
	
	public static ObjectApiInfo objApiInfo;
	
	public MOMLUIPopup(MOMLContext momlContext, MOMLUIFrameLayout momlUIWindow, ComponentElement uiElement) {
		super(momlContext, momlUIWindow, uiElement);
	}

	@Override
	protected final String getDefaultAttrValue(String attrName) {
		
		if(attrName.equals("onClick")) {
			return "'popup'";
		}
		else if(attrName.equals("onBackKey")){
			return "container.close;true;";
		}
		
		// Names other than onClick and onBackKey fall through to the base class's default.
		return super.getDefaultAttrValue(attrName);
	}
	
	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
		
		setTouchListener(this);
	}

	public static ObjectApiInfo getObjectApiInfo() {
		// Built on first call and shared by every instance; it registers properties only, with no
		// script methods.
		if(objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("POPUP", "1.1.2", "1.1.2", "", MOMLUIPopup.class.getSuperclass());
			
			objApiInfo.registerProperty("showEffect", null, "1.1.2", "1.1.2", "");
			objApiInfo.registerProperty("hideEffect", null, "1.1.2", "1.1.2", "");
		}
		
		return objApiInfo;
	}
	
	@Override
	public boolean usePopupEffect() {
		return true;
	}
}
