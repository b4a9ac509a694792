/*
 * An image component whose auto-size is derived from the pixel dimensions of its defaultImg
 * resource. getMOMLAutoSize decodes only the bounds of that resource and converts them into a
 * width or height according to the auto-size mode. setDefaultImg invalidates the layout so the
 * size is computed again, except while onLayout is running, which the inLayout flag tracks.
 * updateImage sets defaultDw as the image view's background between the pre- and post-update
 * hooks.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.StrictMode;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.core.framework.FullySkippingInputStream;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIImage extends AttributedFrameLayout {

	public static ObjectApiInfo objApiInfo;
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo==null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("IMAGE", "1.0.0", "1.0.0", "", MOMLUIImage.class.getSuperclass());
		}
		return objApiInfo;
	}

	private boolean inLayout;
	
	public MOMLUIImage(MOMLContext momlContext, MOMLUIFrameLayout parent,ComponentElement uiElement) {
    	super(momlContext, parent, uiElement);
    }
	
	@Override
	protected final String getDefaultAttrValue(String attrName) {
		return null;
	}

	@Override
	public float getMOMLAutoSize(int dimension) {
		String imgFileName = getAttrValue("defaultImg");		
		imgFileName = MOMLMisc.resolveUrl(uiElement.getRelativePath(), imgFileName);

		if (MOMLMisc.isNotEmpty(imgFileName)) {
			StrictMode.ThreadPolicy saved = StrictMode.getThreadPolicy();
			// The thread policy is relaxed so the resource can be read synchronously on the
			// calling thread, and the saved policy is restored once the size is computed.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

			float returnValue = -1f;

			InputStream inputStream = getMomlContext().getResFileManager().getResource(imgFileName);
			if (inputStream != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// With inJustDecodeBounds set, only outWidth and outHeight are filled in and no
				// pixels are decoded.
				options.inJustDecodeBounds = true;
				// returns null
				BitmapFactory.decodeStream(new BufferedInputStream(new FullySkippingInputStream(inputStream)), null, options);
				try {
					inputStream.close();
				} catch (IOException e) {
				}
				int width = options.outWidth;
				int height = options.outHeight;
				int autoSizeMode = getAutoSizeMode();

				// Mode 1 gives a width (dimension 2) from the layout height while keeping the
				// aspect ratio: an image 200 wide and 100 high with layout height 50 and ratio 1
				// gives 200 * 50 / 100 = 100. Mode 2 gives a height from the width the same way,
				// and mode 3 gives the natural size divided by the parent ratio. Any other
				// combination leaves -1.
				switch (autoSizeMode) {
				case 1:
					if (dimension == 2) {
						int[] layoutValues = getMomlUpdateLayoutValues();
						float f2 = layoutValues[3];
						returnValue = width / getParentWidthRatio() * f2 / (float) height;
					}
					break;

				case 2:
					if (dimension == 3) {
						int[] layoutValues = getMomlUpdateLayoutValues();
						float f2 = layoutValues[2];
						returnValue = height / getParentHeightRatio() * f2 / (float) width;

					}
					break;

				case 3:
					if (dimension == 2) {
						returnValue = width / getParentWidthRatio();
					} else if (dimension == 3) {
						returnValue = height / getParentHeightRatio();
					}
					break;
				default:
					break;
				}
			}

			StrictMode.setThreadPolicy(saved);

			// A negative result, or a missing resource, falls through to the superclass size.
			if (returnValue >= 0) {
				return returnValue;
			}
		}
		return super.getMOMLAutoSize(dimension);
	}
		
	// MOML api (image library)
	public void imageFilter(String libraryName) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		inLayout = true;
		super.onLayout(changed, left, top, right, bottom);
		inLayout = false;
	}
	
	@Override
	public void setDefaultImg(String value) {
		// Outside layout, changing the image under auto-size modes 1 to 3 invalidates the layout
		// because the computed size depends on the image. The check is skipped during onLayout so
		// that layout does not invalidate itself.
		if (!inLayout) {
			int autoSizeMode = getAutoSizeMode();
			if ( autoSizeMode == 1 || autoSizeMode == 2 || autoSizeMode == 3 ) {
				invalidateMomlLayout();
			}
		}

		super.setDefaultImg(value);
	}

	@Override
	public void updateImage(String imagePath, Drawable dw, String _imgState) {
		super.preUpdateImage(imagePath, dw);
	
		getImgView().setBackgroundDrawable(defaultDw);
		initAutoWidthHeight(getImgView());
		super.postUpdateImage(imagePath, _imgState);
	}
	
	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();

		// The touch listener is attached only when bit 4 of the function call type is clear.
		if ((getFunctionCallType() & 4)==0) {
			setTouchListener(super.getImgView());
		}
	}

}
