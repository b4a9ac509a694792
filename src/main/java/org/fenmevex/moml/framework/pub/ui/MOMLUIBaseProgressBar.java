package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.FrameLayout;

import java.io.InputStream;

import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.core.framework.FullySkippingInputStream;

/**
 * Wraps a MOMLUIBaseProgressBar$MOMLUISeekBar in a frame. A null or "android" label picks the
 * android nine-patch assets; any other label picks the ios ones.
 */
public class MOMLUIBaseProgressBar extends MOMLUIBaseBar {

	public MOMLUIBaseProgressBar(AttributedFrameLayout aView, String type) {
		super(aView, type);
		// Runs after super, so parent and label are already set.
		onCreate();
	}

	/**
	 * Returns null on a missing asset or a decode failure. A null bitmap makes the inner view's
	 * constructor fail when it reads the nine-patch chunk.
	 */
	public Bitmap getImageResource(String path) {
		InputStream is = null;	
		try {
			is = parent.getWindowContext().getAssets().open(path);
			if( is != null )
				return BitmapFactory.decodeStream(new FullySkippingInputStream(is));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void onCreate() {
		FrameLayout fLayout = new FrameLayout(this.parent.getContext());
		
		Bitmap progress;
		Bitmap progressbg;

		if ( label == null || label.equals("android") ) {
			progress = getImageResource("org_fenmevex_moml_framework/theme/img/android_progressbar.9.png");
			progressbg = getImageResource("org_fenmevex_moml_framework/theme/img/android_seekbar_bg.9.png");
		} else {
			progress = getImageResource("org_fenmevex_moml_framework/theme/img/ios_progressbar.9.png");
			progressbg = getImageResource("org_fenmevex_moml_framework/theme/img/ios_seekbar_bg.9.png");
		}
		
		fLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		targetView = new MOMLUIBaseProgressBar$MOMLUISeekBar(this, parent, progress, progressbg);
		
		fLayout.addView(targetView);
		this.parent.addView(fLayout);
		
	}
	
	public void setProgressColorFilter(int color){
		
		if(targetView instanceof MOMLUIBaseProgressBar$MOMLUISeekBar) ((MOMLUIBaseProgressBar$MOMLUISeekBar)targetView).setProgressColorFilter(color);
		
	}
	

}
