/*
 * Shows an image decoded from a base64 attribute and, on visibility changes, trades memory for
 * storage. When the view or an ancestor is hidden, the bitmap is written as a PNG to the external
 * storage root and recycled. When it is shown again, the bitmap is decoded back from that file.
 * setMOMLAttribute creates the ImageView and the file name, so it must run before the visibility
 * handler, saveBitmap or setBase64Stream. destroyView deletes the stored file.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.object.MOMLDate;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLUIBase64Image extends AttributedFrameLayout {

	private Bitmap bitmap;
	private ImageView imageView;
	/**
	 * Set to the current time in milliseconds by setMOMLAttribute; the stored file is that name
	 * plus ".png" in the external storage root.
	 */
	private String fileName = null;
	private String filePath = null;

	public MOMLUIBase64Image(MOMLContext momlContext, MOMLUIFrameLayout parentFrame, ComponentElement uiElement) {
		super(momlContext, parentFrame, uiElement);
	}

	@Override
	protected final void preVisibility(AttributedFrameLayout popupFrame, int v,
			int oldv, int depth) {
		super.preVisibility(popupFrame, v, oldv, depth);

		if(bitmap!=null){
			// oldv is the inherited visibility level. INVISIBLE means this view or an ancestor is
			// hidden, so the bitmap is written to external storage and dropped to free memory (kept
			// if the write failed). Otherwise it is reloaded from that file if the file exists.
			if(oldv==View.INVISIBLE){
				imageView.setImageBitmap(null);
				saveBitmap();
				if(bitmap.isRecycled()){
					bitmap=null;
				}else{
					imageView.setImageBitmap(bitmap);
				}
			}else{
				Bitmap temp = null;
				filePath=(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+fileName+".png");
				File file = new File(filePath);
				if(!file.exists()) {
					return;
				}

				// The bitmap in memory is replaced by the copy read from the file. It is detached
				// from the view before being recycled so the view never draws a recycled bitmap.
				if(bitmap!=null){
					imageView.setImageBitmap(null);
					bitmap.recycle();
					bitmap = null;
				}
				temp = BitmapFactory.decodeFile(filePath);
				bitmap=temp;
				imageView.setImageBitmap(bitmap);

				invalidate();
			}
		}else{
			Bitmap temp=null;
			filePath=(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+fileName+".png");
			File file = new File(filePath);
			if(!file.exists()) {
				return;
			}

			// Decoding happens before the old bitmap is released. decodeFile returns null for an
			// unreadable file, which leaves the view empty.
			temp = BitmapFactory.decodeFile(filePath);
			if(bitmap!=null){
				imageView.setImageBitmap(null);
				bitmap.recycle();
				bitmap = null;
			}
			bitmap=temp;
			imageView.setImageBitmap(bitmap);

			invalidate();
		}
	}

	private void saveBitmap(){
		String saveDirectory= Environment.getExternalStorageDirectory().getAbsolutePath();

		try{
			if(bitmap!=null){
				File f = new File(saveDirectory+"/"+fileName+".png");
				FileOutputStream fOut=new FileOutputStream(f);

				// Recycling happens only after the write succeeds; a failed write deletes the
				// partial file so it is never reloaded later.
				boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);

				fOut.close();
				if(saved){
					bitmap.recycle();
				}else{
					f.delete();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			// On any exception the file is deleted and the bitmap is not recycled, so the caller
			// keeps showing it.
			new File(saveDirectory+"/"+fileName+".png").delete();
		}
	}

	@Override
	public void destroyView(){
		super.destroyView();
		// Removes the stored PNG so no file is left behind after the view is destroyed.
		filePath=(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+fileName+".png");
		File file = new File(filePath);
		if(file.exists())
			file.delete();
	}


	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
		imageView = new ImageView(getContext());

		// Setting the name here gives the save, reload and delete steps one shared path.
		fileName=Long.toString(System.currentTimeMillis());

		if(getAttrValue("base64Stream")!=null){
			// The attribute's presence is checked on its raw value, but the stream used is its
			// script-evaluated result.
			String base64Stream = getAttrScriptResult("base64Stream");
			setBase64Stream(base64Stream);

		}

		this.setTouchListener(this);

		addView(imageView);
	}

	public void setBase64Stream(String value) {
		// The stored attribute is cleared so the base64 text is not kept once decoded.
		setAttrValue("base64Stream", "");

		// Base64.decode throws IllegalArgumentException on malformed input, and decodeStream
		// returns null if the bytes are not an image.
		byte[] data = Base64.decode(value,Base64.DEFAULT);

		ByteArrayInputStream bais = new ByteArrayInputStream(data);


		bitmap = BitmapFactory.decodeStream(bais);

		imageView.setImageBitmap(bitmap);
		// The image fills the component and FIT_XY stretches it to both sides, ignoring its aspect
		// ratio.
		imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);

	}

	public String getBase64Stream() {
		// Returns null; the decoded text is not retained.
		return null;
	}

	@Override
	public float getMOMLAutoSize(int autoSizeRuleType) {
		float Size =  super.getMOMLAutoSize(autoSizeRuleType);
		// The size is the decoded image's, measured in the view that shows it.
		View img = imageView;
		// A measure spec of 0 means UNSPECIFIED, so the view reports the natural size of its
		// bitmap.
		img.measure(0, 0);

		switch(autoSizeRuleType) {
		case 2:
			Size = img.getMeasuredWidth();
			break;
		case 3:
			Size = img.getMeasuredHeight();
			break;
		}
		return Size;
	}


	public static ObjectApiInfo objApiInfo;
	public static ObjectApiInfo getObjectApiInfo() {
		if(objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("BASE64IMAGE",
													"1.1.0",
													"1.1.0",
													"",
													MOMLUIBase64Image.class.getSuperclass());
			// Exposes base64Stream as a script property.
			objApiInfo.registerProperty("base64Stream", null, "1.1.0", "1.1.0", "");
		}
		return objApiInfo;
	}
}
