/*
 * One rectangle of a rub view, sized and placed in percent of the owner view, showing an image and
 * holding the press, release and hold scripts and state that RubViewTouchListener drives.
 */
package org.fenmevex.moml.core.framework;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.fenmevex.moml.framework.pub.ui.MOMLUIRubView;

public final class RubItem {
	/**
	 * x, y, width and height are percentages of the owner; heldTime and maxHoldTime are in
	 * milliseconds.
	 */
	public float x, y, width, height, maxHoldTime, heldTime;
	public String pressAction, releaseAction, holdAction;
	
	private ImageView imageView;
	private String imagePath;
	private MOMLUIRubView owner;
	
	/**
	 * Set and cleared by RubViewTouchListener so each press and release script runs once per entry
	 * and exit.
	 */
	boolean pressed;
	
	public RubItem(MOMLUIRubView owner, float x, float y, float width,
				   float height, String imagePath) {
		this.owner = owner;
		this.pressed = false;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.imagePath = imagePath;
	}

	public static ImageView getImageView(RubItem rubItem) {
		return rubItem.imageView;
	}
	
	public static void setImageView(RubItem rubItem, ImageView imageView) {
		rubItem.imageView = imageView;
	}
	
	/**
	 * Converts percentages to pixels; an owner of 400x300 with x=10, y=20, width=25, height=50
	 * gives left 40, top 60, size 100x150. It needs an image view set through setImageView first.
	 */
	public final void layout() {
		int parentWidth = owner.getWidth();
		int parentHeight = owner.getHeight();
		int itemW = (int)(parentWidth * this.width / 100.0f);
		int itemH = (int)(parentHeight * this.height / 100.0f);
		int itemX = (int)(parentWidth * this.x / 100.0f);
		int itemY = (int)(parentHeight * this.y / 100.0f);
		
		FrameLayout.LayoutParams imageLayoutParams = 
			new FrameLayout.LayoutParams(itemW, itemH, Gravity.TOP|Gravity.LEFT);
		imageLayoutParams.leftMargin = itemX;
		imageLayoutParams.topMargin = itemY;
		imageLayoutParams.width = itemW;
		imageLayoutParams.height = itemH;
		
		imageView.setLayoutParams(imageLayoutParams);
	}
	
	public final void showImage(String rubSrc) {
		// The image is requested at the item's pixel size, computed the same way as in layout.
		MOMLUIRubView.getImgCache(owner).loadImage(
				owner.getMomlContext(), imagePath, rubSrc, 
				(int)(owner.getWidth() * this.width / 100.0f), 
				(int)(owner.getHeight() * this.height / 100.0f), 
				"SHOW");
	}
	
	public final void show() {
		// Visibility is changed only when it differs, which skips redundant calls.
		if(imageView.getVisibility() != View.VISIBLE)
			imageView.setVisibility(View.VISIBLE);
	}
	
	public final void hide() {
		if(imageView.getVisibility() != View.INVISIBLE)
			imageView.setVisibility(View.INVISIBLE);
	}
}
