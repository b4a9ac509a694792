package com.fennonia.mobile.addon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The photo of a gallery pick or a camera shot, as a bitmap of at most MAX_SIZE pixels a side,
 * turned upright by its EXIF orientation.
 */
public class ImagePicker {

	private static final int MAX_SIZE = 1024;
	private static final String TEMP_IMAGE_NAME = "picker_temp.jpg";

	/** Where the camera writes its shot: under the "images/" cache path of res/xml/file_paths.xml. */
	public static File getTempFile(Context context) {
		File dir = new File(context.getCacheDir(), "images");
		// The result is ignored: an existing directory is fine, and a failure shows up later when
		// the file is read.
		dir.mkdirs();
		return new File(dir, TEMP_IMAGE_NAME);
	}

	/** The picked or shot photo, or null when the pick was cancelled or the photo cannot be read. */
	public static Bitmap getImageFromResult(Context context, int resultCode, Intent imageReturnedIntent) {
		if (resultCode != Activity.RESULT_OK) {
			return null;
		}
		// The camera answers with no data URI: its shot is in the temp file
		boolean isCamera = imageReturnedIntent == null || imageReturnedIntent.getData() == null;
		Uri uri = isCamera ? Uri.fromFile(getTempFile(context)) : imageReturnedIntent.getData();
		try {
			Bitmap bitmap = decode(context, uri);
			if (bitmap == null) {
				return null;
			}
			int rotation = getRotation(context, uri);
			if (rotation != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(rotation);
				Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				// createBitmap can return the same instance when nothing changes; recycling it
				// then would free the result.
				if (rotated != bitmap) {
					bitmap.recycle();
				}
				bitmap = rotated;
			}
			return bitmap;
		} catch (IOException e) {
			Log.e("ImagePicker", "cannot read " + uri + ": " + e);
			return null;
		}
	}

	private static Bitmap decode(Context context, Uri uri) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, so no pixels are allocated.
		options.inJustDecodeBounds = true;
		InputStream in = context.getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new IOException("no stream");
		}
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		// Doubles until both sides fit. Example: 4000x3000 goes 1, 2, 4 and decodes at 1000x750.
		// Powers of two are used because the decoder rounds inSampleSize down to one.
		int sampleSize = 1;
		while (options.outWidth / sampleSize > MAX_SIZE || options.outHeight / sampleSize > MAX_SIZE) {
			sampleSize *= 2;
		}
		// A fresh Options drops inJustDecodeBounds. The stream is opened again because the first
		// pass has consumed it.
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/**
	 * Any failure and every other orientation, including mirrored ones, gives 0, so the photo is
	 * kept as decoded rather than lost.
	 */
	private static int getRotation(Context context, Uri uri) {
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				return 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				return 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				return 270;
			}
		} catch (IOException e) {
			Log.e("ImagePicker", "no orientation for " + uri + ": " + e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing left to do
				}
			}
		}
		return 0;
	}
}
