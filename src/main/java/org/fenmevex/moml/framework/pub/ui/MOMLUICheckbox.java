/*
 * Shows a checkbox-style control whose real widget is picked the first time getToogle runs and
 * then kept. setMOMLAttribute drives the flow: it applies the style first so the platform is
 * known, makes the widget and its view exist, then pushes each changed attribute into the widget
 * or the shared text styler. getSelected reads the widget's own state, and setSelected updates
 * both the selected attribute and the widget. Image updates rebuild a pressed/checked state-list
 * drawable when the widget's view is a CompoundButton.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.CompoundButton;

import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.core.framework.CheckBoxElement;
import org.fenmevex.moml.core.framework.CheckboxLabelView;
import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.core.framework.ButtonElement;
import org.fenmevex.moml.core.framework.StateDrawables;
import org.fenmevex.moml.core.framework.SwitchControl;
import org.fenmevex.moml.core.framework.TextStyler;
import org.fenmevex.moml.core.framework.WidgetControl;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUICheckbox extends AttributedFrameLayout {
	/**
	 * Null until getToogle first runs; after that it is never replaced, so later style or
	 * defaultImg changes do not swap the widget type.
	 */
	private WidgetControl toogle = null;
	private String platform = null;
	/**
	 * Receives the font face, text color and pressed text color setters, so those go through the
	 * styler rather than the widget.
	 */
	private TextStyler textStyler = new CheckboxLabelView(this, this);

	public MOMLUICheckbox(MOMLContext momlContext, MOMLUIFrameLayout parent, ComponentElement uiObject) {
		super(momlContext, parent, uiObject);
	}

	/**
	 * Any style other than "iOS" maps to "android". The platform only counts if no widget has been
	 * built yet, because getToogle keeps the first widget it creates.
	 */
	private void applyStyle(String style) {
		this.platform = MOMLMisc.equalsOrBothEmpty(style, "iOS") ? "iOS" : "android";

		getToogle();
	}

	public static ObjectApiInfo objApiInfo;
	/**
	 * Built on the first call and cached in the static field, so every later call returns the same
	 * instance.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("CHECKBOX", "1.1.4", "1.0.0", "", MOMLUICheckbox.class.getSuperclass());
			objApiInfo.registerProperty("selected", null, "1.1.0", "1.1.0", "");
			objApiInfo.registerProperty("checkedImg", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("pressedCheckedImg", null, "1.0.0", "1.0.0", "");
			// fontShadow and fontColor carry textShadow and textColor as their second argument and
			// a fifth argument of 1.1.4, the version where textShadow and textColor were
			// registered.
			objApiInfo.registerProperty("fontShadow", "textShadow", "1.1.0.hidden", "1.1.0", "1.1.4");
			objApiInfo.registerProperty("textShadow", null, "1.1.4.hidden", "1.1.4", "");
			objApiInfo.registerProperty("fontSize", null, "1.0.0.hidden", "1.0.0", "");
			objApiInfo.registerProperty("fontColor", "textColor", "1.0.0.hidden", "1.0.0", "1.1.4");
			objApiInfo.registerProperty("textColor", null, "1.1.4.hidden", "1.1.4", "");
			objApiInfo.registerProperty("pressedTextColor", null, "1.1.4.hidden", "1.1.4", "");
			objApiInfo.registerProperty("fontFace", null, "1.1.2.hidden", "1.1.2", "");
			objApiInfo.registerProperty("textAlign", null, "1.0.0.hidden", "1.0.0", "");
			objApiInfo.registerProperty("fontStyle", null, "1.0.0.hidden", "1.0.0", "");
			objApiInfo.registerProperty("text", null, "1.0.0.hidden", "1.0.0", "");
		}
		return objApiInfo;
	}

	@Override
	protected final String getDefaultAttrValue(String key) {
		if (key.equals("fontSize")) return "14";
		else if (key.equals("padding")) return "auto";
		else if (key.equals("selected")) return "false";
		return super.getDefaultAttrValue(key);
	}

	@Override
	public float getMOMLAutoSize(int widthOrHeight)
	{
		// getToogle always assigns a widget before returning, so the first branch is the one taken
		// here.
		WidgetControl widget = getToogle();

		if (widget != null) {
			return widget.getRatio(widthOrHeight);
		} else {
			return super.getMOMLAutoSize(widthOrHeight);
		}
	}

	public String getSelected()
	{
		// The result comes from the widget, not from the selected attribute, so it reflects the
		// user's latest tap.
		WidgetControl widget = getToogle();

		if (widget.isSelected()) 
			return "true";
		else 
			return "false";
	}

	/**
	 * A non-empty defaultImg always wins and gives a ButtonElement. Otherwise platform "iOS" gives
	 * a SwitchControl and anything else gives a CheckBoxElement. For example, style "iOS" with no
	 * defaultImg yields a SwitchControl, while style "iOS" with a defaultImg yields a
	 * ButtonElement.
	 */
	public WidgetControl getToogle()
	{
		if (toogle == null) {
			boolean useImage = MOMLMisc.isNotEmpty(getAttrValue("defaultImg"));

			if (platform == null || !platform.equals("iOS") || useImage) {
				if (useImage)
					toogle = new ButtonElement(this);
				else
					toogle = new CheckBoxElement(this);
			} else {
				toogle = new SwitchControl(this);
			}
		}

		return toogle;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Reads the field directly, so the widget must already exist; setMOMLAttribute creates it.
		toogle.refresh();
	}

	@Override
	public void onRatioChanged() {

		super.onRatioChanged();

		WidgetControl widget = getToogle();
		// Sends fontSize to the widget again after a ratio change, as setMOMLAttribute does when
		// fontSize changes.
		widget.setHint(getAttrValue("fontSize"));
	}

	public void setFontFace(String v)
	{
		textStyler.setFont(v);
	}

	@Override
	protected void setMOMLAttribute()
	{
		boolean isSetStyle = isUpdateNeedAttr("style");

		if (isSetStyle) {
			// Must run before the getToogle call below, or the widget would be built while
			// platform is still null and never become a SwitchControl.
			applyStyle(parseLayoutAttrScript("style"));
		}

		// Builds the widget and its view before the superclass applies shared attributes to this
		// layout.
		getToogle().getView();

		super.setMOMLAttribute();

		copyDeprecatedAttr("fontColor", "textColor");

		if (isUpdateNeedAttr("defaultImg")) {
			WidgetControl w = getToogle();
			// The four image attributes are parsed together, and only when defaultImg changes,
			// before the widget is laid out again.
			parseLayoutAttrScript("defaultImg");
			parseLayoutAttrScript("pressedImg");
			parseLayoutAttrScript("checkedImg");
			parseLayoutAttrScript("pressedCheckedImg");

			w.layout();
		}

		if (isUpdateNeedAttr("text")) {
			getToogle().setStyle(parseLayoutAttrScript("text"));
		}
		if (isUpdateNeedAttr("textColor")) {
			setTextColor(parseLayoutAttrScript("textColor"));
		}
		if (isUpdateNeedAttr("pressedTextColor")) {
			setPressedTextColor(parseLayoutAttrScript("pressedTextColor"));
		}
		if (isUpdateNeedAttr("fontSize")) {
			getToogle().setHint(parseLayoutAttrScript("fontSize"));
		}
		if (isUpdateNeedAttr("fontFace")) {
			setFontFace(parseLayoutAttrScript("fontFace"));
		}
		if (isUpdateNeedAttr("selected")) {
			setSelected(MOMLMisc.isTrue(parseLayoutAttrScript("selected")));
		}

	}

	public void setPressedTextColor(String v)
	{
		textStyler.setPressedTextColor(v);
	}

	@Override
	public void setSelected(boolean val)
	{
		// Stores the attribute as the literal "true" or "false" so the value read back matches the
		// default from getDefaultAttrValue.
		setAttrValue("selected", val ? "true" : "false");
		getToogle().setSelected(val);
	}

	public void setTextColor(String v)
	{
		textStyler.setTextColor(v);
	}

	@Override
	public void updateImage(String imgKey, Drawable oldImage, String notifyField) {
		// A non-null old image is first passed through the widget's resolveDrawable for this key;
		// null is passed on unchanged.
		super.preUpdateImage(imgKey, oldImage != null ? toogle.resolveDrawable(imgKey, oldImage) : oldImage);

		View view = toogle.getView();

		// Only a CompoundButton view gets the combined drawable. Other widget views keep whatever
		// the superclass update set.
		if (view != null && view instanceof CompoundButton) {

			StateDrawables stateDw = new StateDrawables();
			StateListDrawable stateListDw = StateDrawables.createCheckStateDrawable(defaultDw, pressedDw, checkedDw, pressedCheckedDw);

			((CompoundButton)view).setButtonDrawable(stateListDw);
		}

		super.postUpdateImage(imgKey, notifyField);
	}
}
