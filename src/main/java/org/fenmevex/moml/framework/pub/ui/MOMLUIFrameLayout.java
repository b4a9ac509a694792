/*
 * Layout base that exposes a view's position and size to MOML scripts. Most overrides only pass
 * through to LayoutFrame. The string setters store each value as a number when it parses, and as
 * text in a layout slot (0 left, 1 top, 2 width, 3 height); they invalidate the layout only when
 * that text changed. getLayoutValue evaluates a layout expression to a number, and
 * getObjectApiInfo maps script names onto these methods.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.content.Context;

import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.core.framework.MomlUtils;
import org.fenmevex.moml.core.framework.LayoutFrame;
import org.fenmevex.moml.core.framework.LayoutAlgorithm;
import org.fenmevex.moml.core.framework.LayoutType;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLUIFrameLayout extends LayoutFrame {

	public static ObjectApiInfo objApiInfo = null;

	public MOMLUIFrameLayout(MOMLContext momlContext) {
		super(momlContext);
	}

	public MOMLUIFrameLayout(MOMLContext momlContext, MOMLUIFrameLayout parentFrameLayout, ComponentElement uiElement) {
		super(momlContext, parentFrameLayout, uiElement);
	}

	@Override
	public void addView(MOMLUIFrameLayout momlUIFrameLayout) {
		super.addView(momlUIFrameLayout);
	}

	@Override
	public float getMOMLBottom(CallContext callContext) {
		return super.getMOMLBottom(callContext);
	}

	@Override
	public float getMOMLHeight(CallContext callContext) {
		return super.getMOMLHeight(callContext);
	}

	@Override
	public float getMOMLLeft(CallContext callContext) {
		return super.getMOMLLeft(callContext);
	}

	@Override
	public float getMOMLRight(CallContext callContext) {
		return super.getMOMLRight(callContext);
	}

	@Override
	public float getMOMLTop(CallContext callContext) {
		return super.getMOMLTop(callContext);
	}

	@Override
	public float getMOMLWidth(CallContext callContext) {
		return super.getMOMLWidth(callContext);
	}

	@Override
	public String getFullId() {
		return super.getFullId();
	}

	@Override
	public MOMLContext getMomlContext() {
		return super.getMomlContext();
	}

	@Override
	public String getMomlVisibility() {
		return super.getMomlVisibility();
	}

	@Override
	public MOMLUIFrameLayout getNextView() {
		return super.getNextView();
	}

	@Override
	public MOMLUIContainer getParentContainer() {
		return super.getParentContainer();
	}

	@Override
	public MOMLUIFrameLayout getParentView() {
		return super.getParentView();
	}

	@Override
	public MOMLUIFrameLayout getPrevView() {
		return super.getPrevView();
	}

	@Override
	public float getTypeRatio(int ratioTarget){
		return super.getTypeRatio(ratioTarget);
	}

	@Override
	public Context getWindowContext() {
		return super.getWindowContext();
	}

	@Override
	public boolean momlClose() {
		return super.momlClose();
	}

	/**
	 * Has no behaviour in this class; subclasses can override it.
	 */
	public void onRatioChanged() {
		// Do Nothing
	}

	@Override
	public void setMOMLHeight(float height) {
		super.setMOMLHeight(height);
	}

	@Override
	public void setMOMLLeft(float left) {
		super.setMOMLLeft(left);
	}

	@Override
	public void setMOMLTop(float top) {
		super.setMOMLTop(top);
	}

	@Override
	public void setMOMLWidth(float width) {
		super.setMOMLWidth(width);
	}

	/**
	 * "120" also updates the numeric height. Text that fails to parse, such as "50%", leaves the
	 * number unchanged but is still stored in slot 3, and it triggers a re-layout when it differs
	 * from the stored text.
	 */
	public void setMomlLayoutHeight(String height) {
		try {
			super.setMOMLHeight(Float.parseFloat(height));
		} catch (NumberFormatException e) {
		}
		if (!getLayoutValueStr(3).equals(height)) {
			setLayoutValueStr(3, height);
			invalidateMomlLayout();
		}
	}

	public void setMomlLayoutLeft(String left) {
		// Left only applies when the real layout type is the relative algorithm; setMomlLayoutTop
		// follows the same rule.
		if (!LayoutAlgorithm.algorithmNames[LayoutType.RELATIVE.ordinal()].equals(getRealLayoutType())) {
			return;
		}
		try {
			super.setMOMLLeft(Float.parseFloat(left));
		} catch (NumberFormatException e) {
		}
		if (!getLayoutValueStr(0).equals(left)) {
			setLayoutValueStr(0, left);
			invalidateMomlLayout();
		}
	}

	/**
	 * Unlike the other setters, this always invalidates the layout, even when the margin is
	 * unchanged.
	 */
	public void setMomlLayoutMargin(CallContext callContext, String left) {
		super.setLayoutMargin(left);
		invalidateMomlLayout();
	}

	public void setMomlLayoutTop(String top) {
		if (!LayoutAlgorithm.algorithmNames[LayoutType.RELATIVE.ordinal()].equals(getRealLayoutType())) {
			return;
		}
		try {
			super.setMOMLTop(Float.parseFloat(top));
		} catch (NumberFormatException e) {
		}
		if (!getLayoutValueStr(1).equals(top)) {
			setLayoutValueStr(1, top);
			invalidateMomlLayout();
		}
	}

	public void setMomlLayoutWidth(String width) {
		try {
			super.setMOMLWidth(Float.parseFloat(width));
		} catch (NumberFormatException e) {
		}
		if (!getLayoutValueStr(2).equals(width)) {
			setLayoutValueStr(2, width);
			invalidateMomlLayout();
		}
	}

	@Override
	public void setMomlVisibility(String visibility) {
		super.setMomlVisibility(visibility);
	}

	/**
	 * Takes the text between the first "{" and the first "}", or up to the end when there is no
	 * "}". Both "{10+5}" and "{10+5" yield "10+5", and text without "{" is used whole. Units are
	 * converted for this view and type, and the script evaluator turns the result into a double
	 * that is returned as a float.
	 */
	public static float getLayoutValue(CallContext callContext, MOMLUIFrameLayout momlUIFrameLayout, String attrValue, int type) {
	    final int dpos = attrValue.indexOf("{");
	    String value;
        if (dpos >= 0) {
            final int npos = attrValue.indexOf("}");
            if (npos >= 0) {
                value = attrValue.substring(dpos+1, npos);
            } else {
                value = attrValue.substring(dpos+1);
            }
        } else {
            value = attrValue;
        }
        final ScriptEvaluator scriptEvaluator = new ScriptEvaluator(momlUIFrameLayout.getMomlContext(), callContext, null);
        final float result = (float) scriptEvaluator.evalDoubleText(MomlUtils.convertUnitsInString(value, momlUIFrameLayout, type));
        ScriptEvaluator.doNothing();
        return result;
    }
    
	/**
	 * Built once and cached. width, height, left, top, right and bottom read the getters.
	 * setWidth, setHeight, setLeft, setTop and setMargin each take one argument. visible maps to
	 * the MomlVisibility property, and close calls momlClose.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			final String className = "";
			final String classVersion = "1.0.0";
			final String classApiLevel = "1.0.0";
			final String classDescription = "";
			final Class superClazz = MOMLUIFrameLayout.class.getSuperclass();
			objApiInfo = ObjectApiInfo.createObjectApiInfo(className, classVersion, classApiLevel, classDescription, superClazz);
			objApiInfo.registerMethod("width", "getMOMLWidth", true, 0, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("height", "getMOMLHeight", true, 0, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("left", "getMOMLLeft", true, 0, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("top", "getMOMLTop", true, 0, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("right", "getMOMLRight", true, 0, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("bottom", "getMOMLBottom", true, 0, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("visible", "MomlVisibility", "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("setWidth", "setMomlLayoutWidth", 1, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("setHeight", "setMomlLayoutHeight", 1, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("setLeft", "setMomlLayoutLeft", 1, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("setTop", "setMomlLayoutTop", 1, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("setMargin", "setMomlLayoutMargin", true, 1, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("close", "momlClose", 0, "1.0.0", "1.0.0", "");
		}
		return objApiInfo;
	}
}
