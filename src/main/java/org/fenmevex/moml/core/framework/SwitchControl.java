/*
 * A WidgetControl backed by a MOMLBaseSwitch, which is created the first time ensureSwitch is
 * called. On creation the switch is registered with this control as its checked-change listener,
 * added to the parent and made focusable. Most interface methods do nothing or return a fixed
 * value. getRatio reports the switch's image width or height in parent units, layout centers the
 * switch, and fireClick raises "onClick" on the parent.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.fenmevex.moml.framework.pub.ui.MOMLBaseSwitch;

/**
 * This is a WidgetControl implementation backed by MOMLBaseSwitch.
 */
public final class SwitchControl implements WidgetControl {
	
	private AttributedFrameLayout parent = null;
	
	private MOMLBaseSwitch switchView = null;
	
	
	/**
	 * Returns the switch, building it on the first call.
	 */
	private MOMLBaseSwitch ensureSwitch() {
		if(switchView == null) {
			intializeSwitchControl();
		}
		return switchView;
	}
	
	private void intializeSwitchControl() {
		switchView = new MOMLBaseSwitch(parent);
		switchView.setCheckedChangeListener(this);
		parent.addView(switchView);
		switchView.setFocusable(true);
	}
	
	/**
	 * @param parent 
	 */
	public SwitchControl(AttributedFrameLayout parent) {
		super();
		this.parent = parent;
	}
	
	/* (non-Javadoc)
	 * @see org.fenmevex.moml.core.framework.WidgetControl#getRatio(int)
	 */
	@Override
	public final float getRatio(int mode) {
		// Modes other than 2 and 3 return 0.
		float ret = 0;
		switch (mode) {
		case 2:
			// Multiplying by 1/ratio turns the switch's outImgWidth into parent units, and the int
			// cast drops the fraction; for example, 120 with a width ratio of 2.0 gives 60.
			ret = (int)(ensureSwitch().outImgWidth * (1.0f/parent.getParentWidthRatio()));
			break;
		case 3:
			// Uses the same conversion for imgHeight, with the height ratio.
			ret = (int)(ensureSwitch().imgHeight * (1.0f/parent.getParentHeightRatio()));
			break;
		}
		return ret;
	}

	/* (non-Javadoc)
	 * @see org.fenmevex.moml.core.framework.WidgetControl#resolveDrawable(java.lang.String, android.graphics.drawable.Drawable)
	 */
	@Override
	public final Drawable resolveDrawable(String id, Drawable oldDrw) {
		// Returns the given drawable unchanged; the id is ignored.
		return oldDrw;
	}

	/* (non-Javadoc)
	 * @see org.fenmevex.moml.core.framework.WidgetControl#getTextView()
	 */
	@Override
	public final TextView getTextView() {
		// The switch has no text view, so callers get null.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.fenmevex.moml.core.framework.WidgetControl#setHint(java.lang.String)
	 */
	@Override
	public final void setHint(String hint) {
	}

	/* (non-Javadoc)
	 * @see org.fenmevex.moml.core.framework.WidgetControl#setSelected(boolean)
	 */
	@Override
	public final void setSelected(boolean b) {
		// Reads switchView directly instead of through ensureSwitch, so the switch must already
		// have been created.
		switchView.setSelected(b);
	}

	/* (non-Javadoc)
	 * @see org.fenmevex.moml.core.framework.WidgetControl#layout()
	 */
	@Override
	public final void layout() {
		ensureSwitch().setFocusable(true);
		// ensureSwitch on the line above has created the switch, and addView gave it layout
		// params, which are copied here before the gravity is set.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(switchView.getLayoutParams());
		// Centers the switch inside the parent FrameLayout.
		lp.gravity = Gravity.CENTER;
		ensureSwitch().setLayoutParams(lp);	
	}

	/* (non-Javadoc)
	 * @see org.fenmevex.moml.core.framework.WidgetControl#setStyle(java.lang.String)
	 */
	@Override
	public final void setStyle(String style) {
	}

	/* (non-Javadoc)
	 * @see org.fenmevex.moml.core.framework.WidgetControl#isSelected()
	 */
	@Override
	public final boolean isSelected() {
		// Like setSelected, this needs the switch to exist already.
		return switchView.isSelected();
	}

	/* (non-Javadoc)
	 * @see org.fenmevex.moml.core.framework.WidgetControl#refresh()
	 */
	@Override
	public final void refresh() {
	}

	/* (non-Javadoc)
	 * @see org.fenmevex.moml.core.framework.WidgetControl#getView()
	 */
	@Override
	public final View getView() {
		// Returns null, not the switch view.
		return null;
	}

	/**
	 * Fires the onClick event on the parent.
	 */
	public final void fireClick() {
		parent.fireEvent("onClick");
	}
}
