/*
 * Lays out a bar of equal-width tabs, one MOMLUITab per item of the element, and keeps a single
 * selection: a click on one tab selects it and deselects every other. setMOMLAttribute runs in
 * order, first the default image view, then the tabs, then the "defaultTab" attribute, which
 * selects tabs whose id matches. Items are never added as ordinary children, because
 * setChildElement does nothing.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.core.framework.OnUIClickListener;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUITabBar extends AttributedFrameLayout implements OnUIClickListener {

	private ArrayList tabs;
	private ImageView defaultImgView;

	public MOMLUITabBar(MOMLContext context, MOMLUIFrameLayout owner, ComponentElement uiElement) {

		super(context, owner, uiElement);
	}

	private void applyEffect(String effect) {

		// tabs stays null when createTabs returned early, so the default-tab lookup is skipped.
		if (tabs == null) return;
		int count = tabs.size();
		for (int i = 0; i < count; i++) {
			// Only matching tabs are selected, and non-matching tabs are left as they are rather
			// than cleared.
			if (((MOMLUITab) tabs.get(i)).id.equals(effect)) ((MOMLUITab) tabs.get(i)).setSelected(true);
		}
	}

	private void createTabs(ComponentElement uiElement) {

		int itemSize = uiElement.getItemSize();

		// With no items or no layout value, no tabs are built and tabs stays null, so clicks and
		// defaultTab have no effect.
		if (itemSize == 0 || this.getLayoutValue() == null) return;

		String[] layoutValues = this.layoutValues;

		tabs = new ArrayList();

		// layoutValues[2] is the width, layoutValues[3] the height; a formula is known only after the layout pass
		int singleItemWidth = (int) MOMLMisc.parseFloatLenient(layoutValues[2]) / itemSize;
		int singleItemHeight = (int) MOMLMisc.parseFloatLenient(layoutValues[3]);

		for (int i = 0; i < itemSize; i++) {
			// 각 탭의 정보를 담고 있다.
			ComponentElement curRoot = (ComponentElement) uiElement.getItem(i);

			// Slot i starts at leftMargin i times the slot width. For example, width 300 with 3
			// items gives 100-pixel slots at 0, 100 and 200. The width is cast to int before
			// dividing, so 302 across 4 gives 75 and the last 2 pixels go unused.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(singleItemWidth, singleItemHeight);
			params.gravity = Gravity.TOP | Gravity.LEFT;
			params.topMargin = 0;
			params.leftMargin = singleItemWidth * i;

			MOMLUITab tab = new MOMLUITab(getMomlContext(), this, curRoot, this, i);
			// the tab's own layout is its slot in the bar, so later layout passes keep it there
			curRoot.addAttr("layout", "parent.width*" + i + "/" + itemSize + ",0,parent.width/" + itemSize + ",parent.height");
			tab.setLayoutAttrs(curRoot.getAttributes());
			tab.updateLayoutMOMLAttribute();
			tab.setLayoutParams(params);
			tab.setTabClickListener(this);
			tabs.add(tab);
		}

	}

	@Override
	protected final String getDefaultAttrValue(String attrKey) {

		return null;
	}

	/**
	 * The items are the tabs, which createTabs builds; they are not controls of their own.
	 */
	@Override
	public void setChildElement(ComponentElement uiElement, String id, int order) {
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * id is a tab position from MOMLUITab. An id outside 0..count-1 deselects every tab.
	 */
	public void onUIClick(int id) {

		if (tabs == null) return;
		int count = tabs.size();
		for (int i = 0; i < count; i++) {
			// clicked position
			if (i == id) {
				((MOMLUITab) tabs.get(i)).setSelected(true);
			}
			else {
				((MOMLUITab) tabs.get(i)).setSelected(false);
			}
		}
	}

	@Override
	public void setDefaultImg(String defaultImg) {

		if (defaultImg == null) {
			return;
		}

		// Only adds the view. It is sized with a copy of the bar's own layout params and stretched
		// with FIT_XY, and no drawable is set here.
		defaultImgView = new ImageView(getWindowContext());

		addView(defaultImgView);
		defaultImgView.setLayoutParams(new FrameLayout.LayoutParams(this.getLayoutParams()));
		defaultImgView.setScaleType(ImageView.ScaleType.FIT_XY);

	}

	@Override
	protected void setMOMLAttribute() {

		super.setMOMLAttribute();

		setDefaultImg(getAttrValue("defaultImg"));

		createTabs(uiElement);
		applyEffect(getAttrValue("defaultTab"));

	}
}
