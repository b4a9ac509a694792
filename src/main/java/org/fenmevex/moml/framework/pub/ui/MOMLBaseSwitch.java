/*
 * Builds a toggle switch inside the given AttributedFrameLayout from two asset images: a
 * SwitchView thumb drawing the scaled combined image, an outline image over it, and a touch area
 * on top that forwards touches to a SwitchTouchListener. All sizes are base values scaled to
 * screen density. The checked state lives in the thumb; setSelected moves it to the on or off
 * offset and isSelected reads it back.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.InputStream;

import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.core.framework.FullySkippingInputStream;
import org.fenmevex.moml.core.framework.SwitchControl;
import org.fenmevex.moml.core.framework.SwitchTouchListener;
import org.fenmevex.moml.core.framework.SwitchView;
import org.fenmevex.moml.framework.pub.core.MOMLAndroid;

public class 
MOMLBaseSwitch extends View
{
	/**
	 * Base sizes in pixels at a density of 1.5; the constructor scales each one.
	 */
	private int onOffset = 83;
	private int imgSumWidth = 198;
	public int outImgWidth = 113;
	public int imgHeight = 37;
	private int layoutWidth = 200;
	private int layoutHeight = 80;
	private float density;
	
	private SwitchView thumb;
	private Context windowContext;
	
	/**
	 * Give code outside this class the scaled on-offset and the thumb view.
	 */
	public static int getOnOffset(MOMLBaseSwitch obj) { return obj.onOffset; }
	public static SwitchView getThumb(MOMLBaseSwitch obj) { return obj.thumb; }
	
	public MOMLBaseSwitch(AttributedFrameLayout aFL)
	{
		super(aFL.getContext());
		windowContext = aFL.getWindowContext();
		// Scale factor is density divided by 1.5, e.g. density 3.0 gives 2, so onOffset 83 becomes
		// 166 and layoutWidth 200 becomes 400; the int casts truncate.
		density = aFL.getMomlContext().getMomlView().getResources().getDisplayMetrics().density/1.5f;
		
		onOffset = (int) (onOffset*density);
		imgSumWidth = (int) (imgSumWidth*density);
		outImgWidth = (int) (outImgWidth*density);
		imgHeight = (int) (imgHeight*density);
		layoutWidth = (int) (layoutWidth*density);
		layoutHeight = (int) (layoutHeight*density);
		
		FrameLayout mainLayout = new FrameLayout(aFL.getWindowContext());
		FrameLayout.LayoutParams mainLayoutParams;
		mainLayoutParams = new FrameLayout.LayoutParams(layoutWidth, layoutHeight);
		mainLayoutParams.gravity = Gravity.CENTER;
		mainLayout.setLayoutParams(mainLayoutParams);

		Bitmap sumImg = getImageResource("org_fenmevex_moml_framework/theme/img/switch_sum.png");
		Bitmap outImg = getImageResource("org_fenmevex_moml_framework/theme/img/switch_out.png");

		Bitmap scaledSumImg = Bitmap.createScaledBitmap(sumImg, imgSumWidth, imgHeight, true);
		Bitmap scaledOutImg = Bitmap.createScaledBitmap(outImg, outImgWidth, imgHeight, true);
			
		aFL.getMomlContext();
		thumb = new SwitchView(this, aFL.getContext(), scaledSumImg);
		// Thumb and outline share the same centered params so they overlap exactly.
		FrameLayout.LayoutParams thumbParams = new FrameLayout.LayoutParams(outImgWidth, imgHeight);
		thumbParams.gravity = Gravity.CENTER;
		thumb.setLayoutParams(thumbParams);
		thumb.setBackgroundColor(Color.parseColor("#ffffff"));
		
		ImageView out = new ImageView(aFL.getContext());
		out.setLayoutParams(thumbParams);
		out.setImageBitmap(scaledOutImg);
		out.setBackgroundResource(MOMLAndroid.getResourceIdentifier(aFL.getWindowContext(), "org_fenmevex_moml_framework/theme/img/switch_out.png"));
		
		ImageView touchArea = new ImageView(aFL.getWindowContext());
		touchArea.setLayoutParams(new FrameLayout.LayoutParams(layoutWidth, layoutHeight));					
		touchArea.setOnTouchListener(new SwitchTouchListener(this));
		
		// Children stack in add order, so the touch area added last lies above both images and
		// gets touches first.
		mainLayout.addView(thumb);
		mainLayout.addView(out);
		mainLayout.addView(touchArea);
		
		aFL.addView(mainLayout);
	}
	
	/**
	 * Opens the asset through the window context and decodes it via FullySkippingInputStream; on
	 * any exception it prints the trace and returns null.
	 */
	public Bitmap getImageResource(String aSrc)
	{
		Bitmap result = null;
		try
		{
			InputStream imgIs = windowContext.getAssets().open(aSrc);
			if(imgIs != null)
				result = BitmapFactory.decodeStream(new FullySkippingInputStream(imgIs));
			else
				new StringBuilder(aSrc).append(" Load Failed (").append(aSrc).append(" not found");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	public boolean isSelected()
	{
		return thumb.isChecked();
	}
	
	public void setCheckedChangeListener(SwitchControl aCallac)
	{
		thumb.setCallback(aCallac);
	}
	
	@Override
	public void setSelected(boolean aFlag)
	{
		// On moves the thumb to onOffset and off to 0; the checked flag is then updated and the
		// thumb redrawn.
		if(aFlag) thumb.setOffset(onOffset);
		else thumb.setOffset(0f);
		thumb.setChecked(aFlag);
		thumb.invalidate();
	}
}
