/*
 * Carries one loaded image to an AttributedFrameLayout. bind stores the target, url, drawable and
 * setting and returns this same object, so it can be posted directly, and run passes the stored
 * values to updateImage.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Runs on the view's thread; hands the loaded drawable to the layout.
 */
final class ImageUpdateRunnable implements Runnable {
	private ArrayList update;
	private AttributedFrameLayout target;
	private String url;
	private Drawable drawable;
	private String setting;

	public ImageUpdateRunnable(ArrayList update) {
		this.update = update;
	}

	public Runnable bind(AttributedFrameLayout target, String url, Drawable drawable, String setting) {
		this.target = target;
		this.url = url;
		this.drawable = drawable;
		this.setting = setting;
		return this;
	}

	@Override
	public void run() {
		this.target.updateImage(this.url, this.drawable, this.setting);
	}
}
