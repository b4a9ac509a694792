package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.FrameLayout;

import java.io.InputStream;

import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.core.framework.FullySkippingInputStream;
import org.fenmevex.moml.core.framework.SeekBarControl;
import org.fenmevex.moml.core.framework.SeekBarTouchListener;

/**
 * Same as the progress bar, plus a handle bitmap and a touch listener on the frame.
 */
public class MOMLUIBaseSeekBar extends MOMLUIBaseBar {
	
	/**
	 * Must be set before the inner view gets move or up events, because both call fireChange on
	 * it.
	 */
	SeekBarControl progressListener;
	
	public MOMLUIBaseSeekBar(AttributedFrameLayout aView, String type) {
		super(aView, type);
		onCreate();
	}

	public Bitmap getImageResource(String path) {
		InputStream is = null;	
		try {
			is = this.parent.getWindowContext().getAssets().open(path);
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
			progress = getImageResource("org_fenmevex_moml_framework/theme/img/android_seekbar.9.png");
			progressbg = getImageResource("org_fenmevex_moml_framework/theme/img/android_seekbar_bg.9.png");
		} else {
			progress = getImageResource("org_fenmevex_moml_framework/theme/img/ios_seekbar.9.png");
			progressbg = getImageResource("org_fenmevex_moml_framework/theme/img/ios_seekbar_bg.9.png");
		}
		// The handle image is the same for both themes.
		Bitmap handle = getImageResource("org_fenmevex_moml_framework/theme/img/seekbar_handle.png");
		
		fLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		targetView = new MOMLUIBaseSeekBar$MOMLUISeekBar(this, parent, progress, progressbg, handle);
		
		fLayout.addView(targetView);
		fLayout.setOnTouchListener(new SeekBarTouchListener(this));
		this.parent.addView(fLayout);
		
	}
	
	public void setProgressChangeListener(SeekBarControl sbc){
		
		progressListener = sbc;
	}
	
	public void setProgressColorFilter(int color){
		
		if(targetView instanceof MOMLUIBaseSeekBar$MOMLUISeekBar) ((MOMLUIBaseSeekBar$MOMLUISeekBar)targetView).setProgressColorFilter(color);
		
	}

}
