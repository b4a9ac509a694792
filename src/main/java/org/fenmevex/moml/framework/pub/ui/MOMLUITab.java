/*
 * Builds a frame-layout tab during attribute setup. It adds an ImageView for its state images and,
 * when a "text" attribute is present, a centered TextView label whose size comes from "fontSize"
 * and alignment from "textAlign". A click reports the tab's index to the OnUIClickListener and
 * then fires "onClick". updateImage puts a selector built from the four inherited state drawables
 * on the image view. setSelected targets that image view once it exists, so the selector can show
 * the selected state.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.core.framework.MomlUtils;
import org.fenmevex.moml.core.framework.OnUIClickListener;
import org.fenmevex.moml.core.framework.StateDrawables;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

public class MOMLUITab extends AttributedFrameLayout implements View.OnClickListener {

	private ImageView img = null;

	private TextView label;

	private boolean selected = false;

	private OnUIClickListener clickListener;

	private int index;

	/**
	 * The listener is handed on only when an element is given; a click reports index to it.
	 */
	public MOMLUITab(MOMLContext context, MOMLUIFrameLayout owner, ComponentElement element, OnUIClickListener listener, int index) {

		super(context, owner, element);
		this.index = index;
		if (element != null) {
			setTabClickListener(listener);
		}
	}

	/**
	 * Creates the image view that updateImage and setSelected use. updateImage dereferences img,
	 * so it must not run before setMOMLAttribute has called this.
	 */
	private void exportDrawingToFile() {

		img = new ImageView(getWindowContext());
		img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		addView(img);
	}

	@Override
	protected final String getDefaultAttrValue(String attrKey) {

		return null;
	}

	public ImageView getImg(){

		return img;
	}
	public boolean getSelected(){
		return selected;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

		super.onLayout(changed, left, top, right, bottom);
	}

	private void applyEffect(String effect) {

		// A missing "text" attribute means no label at all, and setText, the font size and
		// alignment then have nothing to act on.
		if (effect == null) return;

		label = new TextView(getWindowContext());
		addView(label);
		label.setGravity(Gravity.CENTER);
		label.setText(effect);

	}

	private void applyColor(String sizeValue) {

		// The label exists only after applyEffect has built it, so this has to run after it.
		// Without text, "fontSize" is ignored.
		if (sizeValue == null || label == null) {
			return;
		}
		String heightEtc = sizeValue;
		float pixcel = MomlUtils.parseLength(heightEtc, this);

		// A parse result of -1 leaves the label's current text size unchanged. Any other value is
		// applied as raw pixels.
		if (pixcel != -1) {
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixcel);
		}
	}
	@Override
	protected void setMOMLAttribute() {

		super.setMOMLAttribute();
		getAttrValue("defaultImg");
		getAttrValue("pressedImg");
		getAttrValue("checkedImg");
		getAttrValue("pressedCheckedImg");

		exportDrawingToFile();

		applyEffect(getAttrValue("text"));
		applyColor(getAttrValue("fontSize"));
		setTextAlign(getAttrValue("textAlign"));

	}

	/**
	 * Replaces any earlier listener. The tab registers itself as the view's click handler and
	 * forwards clicks from there.
	 */
	public void setTabClickListener(OnUIClickListener listenerObj) {

		clickListener = listenerObj;
		setOnClickListener(this);
	}

	public void onClick(View v) {

		// The listener gets the position passed in at construction, not a view id.
		if (clickListener != null) clickListener.onUIClick(index);
		fireEvent("onClick");
	}

	public void setText(String text) {

		if (label != null && text != null) label.setText(text);
	}

	public void setTextAlign(String align) {

		if (align == null) {
			return;
		}
		setViewAlign(align, label);
	}

	@Override
	public void updateImage(String attrKey, Drawable newImgDw, String actionFunc) {

		super.preUpdateImage(attrKey, newImgDw);
		new StateDrawables();
		// Rebuilds the whole selector from the default, pressed, checked and pressed-checked
		// drawables held by the base class, then sets it as the image view's background before the
		// post-update step runs with actionFunc.
		StateListDrawable values = StateDrawables.createSelectorStateDrawable(defaultDw, pressedDw, checkedDw,
				pressedCheckedDw);
		img.setBackgroundDrawable(values);

		super.postUpdateImage(attrKey, actionFunc);

	}

	@Override
	public void setSelected(final boolean selected) {

		// Before the image view is created, the frame itself is marked selected. After that, only
		// the image changes state so its selector drawable can react.
		if(img == null)
			super.setSelected(selected);
		else
			img.setSelected(selected);
		// Recorded in both branches, so getSelected reflects the last call either way.
		this.selected = selected;

	}
}
