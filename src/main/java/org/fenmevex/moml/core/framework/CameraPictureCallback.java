/*
 * Turns a captured JPEG into the bitmap shown by the camera widget: it stores the raw bytes,
 * decodes a downsampled copy, mirrors and rotates it to match the display, optionally scales and
 * crops it, then saves. The auto-review value read first decides what follows. A negative value
 * removes the preview view, zero restarts the preview at once without showing the result, and a
 * positive value shows the result and restarts the preview that many milliseconds later. A failed
 * decode excludes the picture size and posts RetryCaptureRunnable to shoot again.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.widget.Toast;

import org.fenmevex.moml.framework.pub.ui.MOMLUICamera;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class CameraPictureCallback implements Camera.PictureCallback {
	MOMLUICamera camera;

	public CameraPictureCallback(MOMLUICamera _camera) {
		this.camera = _camera;
	}

	public final void onPictureTaken(byte[] data, Camera camera_) {
		
		int res = MOMLUICamera.getAutoReview(camera);

		if (res >= 0) {
			camera.setState(0);
			if (res == 0) {
				camera_.startPreview();
			}
		}

		MOMLUICamera.setPictureData(camera, data);

        MOMLUICamera.recycleBitmap(camera);

		Camera.Size pictureSize = camera_.getParameters().getPictureSize();

		int width = camera.getWidth();
		int height = camera.getHeight();
		// Integer sample factor. A 3264x2448 picture for an 800x600 widget gives min(4, 4) = 4,
		// decoding about 816x612; a widget larger than the picture gives 0, which BitmapFactory
		// treats as 1.
		int scale = Math.min(pictureSize.width / width,
				pictureSize.height / height);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
				options);

		// bitmap can be null even if data is not null,
		// so retry using another picture size

		if (bitmap == null) {
			MOMLUICamera.showCapturedBitmap(camera, (Bitmap) null);
			MOMLUICamera.getCameraView(camera).excludeSize(pictureSize.width, pictureSize.height);
			camera.getHandler().post(new RetryCaptureRunnable(this));
			MomlLog.logDebug("MOML", "error camera.save : " + pictureSize.width + "x"
					+ pictureSize.height);

			Toast.makeText(camera.getWindowContext(), pictureSize.width + "x"
					+ pictureSize.height + " error , retrying other size...",
					Toast.LENGTH_SHORT).show();
			return;
		}

		Matrix matrix = new Matrix();

		int rti = MOMLUICamera.getCameraView(camera).computeDisplayRotation();
		MOMLUICamera.setPictureRotation(camera, rti);
		boolean mirror = MOMLUICamera.getCameraView(camera).isFrontCamera();
		MOMLUICamera.setMirrored(camera, mirror);

		// Negates x, so a front-camera image is flipped horizontally before it is rotated.
		float[] mirrorY = { -1, 0, 0, 0, 1, 0, 0, 0, 1 };
		Matrix matrixMirrorY = new Matrix();
		matrixMirrorY.setValues(mirrorY);
		if (mirror) {
			matrix.postConcat(matrixMirrorY);
		}
		matrix.postRotate(rti, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		int bwidth = bitmap.getWidth();
		int bheight = bitmap.getHeight();
		// At 90 or 270 degrees the rotated image has its sides swapped, for example 816x612
		// becomes 612x816, so the fit below uses the swapped sizes.
		if(rti % 180 == 90) {
			//swap
			int tmp = bwidth;
			bwidth = bheight;
			bheight = tmp;
		}

		if (MOMLMisc.equalsOrBothEmpty(
				camera.getAttrValue("scaleType"),
				"clip")) {
			// Taking the larger ratio makes the image cover the whole widget, and cropToAspect
			// then cuts off the overflow.
			float scale1 = Math.max(camera.getWidth() / (float) bwidth,
					camera.getHeight() / (float) bheight);
			matrix.postScale(scale1, scale1);

			Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);

			// createBitmap may return its source unchanged, so the source is recycled only when a
			// new bitmap was made.
			if (bitmap != b) {
				bitmap.recycle();
			}

			Bitmap r = camera.cropToAspect(b);
			if (r != b) {
				b.recycle();
			}
			if (res != 0) {
				MOMLUICamera.showCapturedBitmap(camera, r);
			}
		} else {
			Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);

			if (bitmap != b) {
				bitmap.recycle();
			}

			if (res != 0) {
				MOMLUICamera.showCapturedBitmap(camera, b);
			}
		}
		
		if(res < 0)
		{
			camera.removeView(MOMLUICamera.getCameraView(camera));
			MOMLUICamera.clearCameraView(camera);
		}
		camera.savePicture();
		if(res > 0) {
			// Bumping this counter voids any restart still pending from an earlier shot, because
			// PreviewRestartRunnable compares it with its token.
			final int tk = MOMLUICamera.getOrientation(camera) + 1;
			MOMLUICamera.setOrientation(camera, tk);
			camera.getHandler().postDelayed(new PreviewRestartRunnable(this, tk), res);
		}
	}
}
