/*
 * A frame-layout component that applies its base class's attribute handling, reads the
 * selectContainer attribute, and gives every attribute a null default.
 */
package org.fenmevex.moml.framework.pub.ui;

import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

public class MOMLUIParallaxWindow extends AttributedFrameLayout {

	public MOMLUIParallaxWindow(MOMLContext momlContext, MOMLUIFrameLayout momlUIWindow, ComponentElement uiElement) {
		super(momlContext, momlUIWindow, uiElement);
	}

	@Override
	protected final String getDefaultAttrValue(String attrName) {
		// Null for every name, so the base class's defaults are never consulted here.
		return null;
	}
	
	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
		
		String selectContainer = getAttrValue("selectContainer");
	}
}
