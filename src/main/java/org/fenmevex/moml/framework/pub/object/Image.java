/*
 * Provides image operations to scripts. adjust re-encodes a stored image so it fits a size box,
 * capture renders a region of a view to a PNG, and saveToGallery copies an image into the public
 * Pictures folder. adjust first reads the EXIF orientation and the decoded bounds. It then either
 * copies the file byte for byte, or decodes it with power-of-two subsampling, rotates it through
 * applyOrientation and fits it with scaleBitmap before writing it. getObjectApiInfo builds the
 * script-visible method table once and caches it in a static field.
 */
package org.fenmevex.moml.framework.pub.object;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.FileUtils;
import org.fenmevex.moml.core.framework.MOMLUIManager;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.ResourceManager;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class Image extends BaseObject {
	public static final String CLASS_NAME = Image.class.getName();
	/**
	 * Built lazily by getObjectApiInfo and shared by all instances.
	 */
	public static ObjectApiInfo objApiInfo;

	public Image(MOMLContext context) {
		super(context);
	}
	
	/**
	 * Maps an EXIF orientation code (1 to 8) onto a matrix that turns the stored pixels upright;
	 * codes 1, 0 and anything unknown return the input untouched.
	 */
	private static Bitmap applyOrientation(int orientation, Bitmap bitmap) {
		if (orientation == 1) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		switch (orientation) {
		case 2:
			matrix.setScale(-1, 1);
			break;
		case 3:
			matrix.setRotate(180);
			break;
		case 4:
			matrix.setRotate(180);
			matrix.postScale(-1, 1);
			break;
		case 5:
			matrix.setRotate(90);
			matrix.postScale(-1, 1);
			break;
		case 6:
			matrix.setRotate(90);
			break;
		case 7:
			matrix.setRotate(-90);
			matrix.postScale(-1, 1);
			break;
		case 8:
			matrix.setRotate(-90);
			break;
		default:
			return bitmap;
		}
		// The filtered copy needs a second full-size bitmap, so it is the step most likely to run
		// out of memory.
		try {
			Bitmap oriented = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			// On success the caller owns only the returned bitmap; the source is recycled here and
			// must not be used again.
			bitmap.recycle();
			return oriented;
		} catch (OutOfMemoryError ex) {
			// We have no memory to rotate. Return the original bitmap.
			ex.printStackTrace();
			return bitmap;
		}
	}

	private static Bitmap scaleBitmap(Bitmap srcBitmap, int boxWidth, int boxHeight) {
		int srcHeight = srcBitmap.getHeight();
		int srcWidth = srcBitmap.getWidth();

		// size when fitting the box height
		int dstHeight = Math.min(boxHeight, srcHeight);
		// Integer division truncates, so an 800x600 source in a 400x400 box gives tmpWidth =
		// 400*800/600 = 533.
		int tmpWidth = dstHeight * srcWidth / srcHeight;

		// size when fitting the box width
		int dstWidth = Math.min(boxWidth, srcWidth);
		int tmpHeight = srcHeight * dstWidth / srcWidth;

		// Keeps the candidate with the smaller area, which is the one that fits both box sides.
		// For 800x600 in 400x400: 400*533 > 400*300, so the height becomes 300 and the result is
		// 400x300. Using min with the source sizes means the image is never enlarged.
		if (dstHeight * tmpWidth > dstWidth * tmpHeight) {
			dstHeight = tmpHeight;
		} else {
			dstWidth = tmpWidth;
		}

		// The caller compares the result with the source by reference to decide whether to recycle
		// the source.
		return Bitmap.createScaledBitmap(srcBitmap, dstWidth, dstHeight, true);
	}

	/**
	 * Shifting the canvas by (-x, -y) places the requested region at the bitmap origin. Drawing
	 * outside the w by h bitmap is clipped.
	 */
	private static Bitmap drawViewToBitmap(View view, int x, int y, int w, int h) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(-x, -y);
		view.draw(canvas);
		return bitmap;
	}
	
	public static ObjectApiInfo getObjectApiInfo() {

		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo(
					"image", "1.1.8", "1.1.2", "", Image.class.getSuperclass());

			// The argument count here equals the parameters after the CallContext: five for
			// capture and three for adjust.
			objApiInfo.registerMethod("capture", null, 5, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("adjust", null, 3, "1.1.8", "1.1.8", "");
		}

		return objApiInfo;
	}
	
	@Override
	public String getDefaultName() {
		return "image";
	}
	
	/**
	 * Returns the storage-form path of the written file, or null if reading, decoding or writing
	 * throws. A box side of zero or less is derived from the other side; if both are zero or less,
	 * the image keeps its own size.
	 */
	public String adjust(CallContext context, String url, int boxWidth, int boxHeight){
		Bitmap bitmap = null;
		// File access on this thread is allowed for the whole call, and the finally block at the
		// end restores the previous policy on every return path.
		StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
		try{
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
			String abstractUrl = MOMLMisc.resolveUrl(context.getRelativePath(), url);
			ResourceManager resManager = context.getMomlContext().getResFileManager();
			String srcPath = resManager.convertStoragePathToAbolutePath(abstractUrl);
			
			// The millisecond timestamp gives each call its own directory, so results with the
			// same file name do not collide.
			String dateString = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
			String dstFile = getMomlContext().getApplicationInfo().getDataPath() + "Temp/ImageAdjust/" + dateString + "/" + MOMLMisc.getFileName(url);
			FileUtils.makeParentDirs(dstFile);
			String tempPath = resManager.convertAbsolutePathToStoragePath(dstFile);
			
			// Stays 0 when EXIF cannot be read, which later counts as no rotation.
			int orientation = 0;
			try {
				ExifInterface exif = new ExifInterface(srcPath);
				orientation = exif.getAttributeInt(
						ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);
			} catch (Exception e) {
			}

			{
				try {

					BitmapFactory.Options options = new BitmapFactory.Options();
					// Bounds-only decoding fills outWidth and outHeight without allocating pixels.
					options.inJustDecodeBounds = true;
					BufferedInputStream bis = new BufferedInputStream(
							new FileInputStream(srcPath));
					BitmapFactory.decodeStream(bis, null, options);
					bis.close();
					int width, height;
					// These four orientations turn the image a quarter turn, so the upright width
					// is the stored height.
					if (orientation == ExifInterface.ORIENTATION_ROTATE_90
							|| orientation == ExifInterface.ORIENTATION_ROTATE_270
							|| orientation == ExifInterface.ORIENTATION_TRANSPOSE
							|| orientation == ExifInterface.ORIENTATION_TRANSVERSE) {
						width = options.outHeight;
						height = options.outWidth;
					} else {
						width = options.outWidth;
						height = options.outHeight;
					}
					// calc new height by ratio
					if (boxWidth > 0 || boxHeight > 0) {
						// A single missing side keeps the aspect ratio: for a 1200x800 image with
						// boxWidth 300, boxHeight becomes 800*300/1200 = 200.
						if (boxWidth <= 0) {
							boxWidth = (width * boxHeight / height);
						} else if (boxHeight <= 0) {
							boxHeight = (height * boxWidth / width);
						}
					} else {
						boxWidth = width;
						boxHeight = height;
					}
					// the image already fits the box and needs no rotation: copy it as it is
					if(!(boxWidth < width || boxHeight < height) && (orientation == 0 || orientation == 1)){
						BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(srcPath));
						FileUtils.writeFile3(dstFile, inputStream);
						inputStream.close();
						return tempPath;
					}
					// Halves while both halves still cover the box. For 4000x3000 into 500x500:
					// 2000x1500 (b=2), then 1000x750 (b=4), then stops because 375 < 500.
					// scaleBitmap removes the rest.
					int b=1;
					while ((width / 2 >= boxWidth) && (height / 2 >= boxHeight)) {
						width /= 2;
						height /= 2;
						b *= 2;
					}
					options = new BitmapFactory.Options();
					options.inSampleSize = b;
					bis = new BufferedInputStream(new FileInputStream(srcPath));
					Bitmap bm = BitmapFactory.decodeStream(bis, null, options);
					bis.close();
					// Subsampling shrinks both sides by the same factor, so it is computed on the
					// swapped sizes and applied before the rotation.
					bitmap = applyOrientation(orientation, bm);
					
				}catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
			
			Bitmap finalBmp = null;
			// The assignment inside the condition calls scaleBitmap; the old bitmap is recycled
			// only when a new object came back.
			if(bitmap != (finalBmp=scaleBitmap(bitmap, boxWidth, boxHeight))){
				bitmap.recycle();
				bitmap = finalBmp;
			}
			FileOutputStream out = null;
			try{
				out = new FileOutputStream(dstFile);
				// The extension of the source, not of the output name, chooses JPEG for jpg or
				// jpeg and PNG for everything else. PNG ignores the quality of 90.
				Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG; 
				String ext=MOMLMisc.getFileExtension(srcPath).toLowerCase();
				if(ext.equals("jpg") || ext.equals("jpeg")){
					format = Bitmap.CompressFormat.JPEG;
				}
				bitmap.compress(format, 90, out);
				out.close();
				out = null;
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}finally{
				if(out != null)
					try {out.close();} catch(IOException ie){}
			}
			return tempPath;
		}finally{
			StrictMode.setThreadPolicy(oldPolicy);
		}
	}
	
	/**
	 * The script gives x, y, w and h in layout units; the view's parent ratios turn them into
	 * pixels. Returns the storage path of the new PNG, or "" if the file cannot be opened.
	 */
	public String capture(CallContext ctx, String elementID, float x, float y, float w, float h) {
		getMomlContext().getUIManager();
		MOMLUIFrameLayout v = MOMLUIManager.findViewInContext(ctx, elementID, false);
		
		// The millisecond clock names the file, so two captures in the same millisecond write to
		// the same path.
		String path = String.format("%s/%d.png", "storage:temp", System.currentTimeMillis());
		String absPath = getMomlContext().getResFileManager().convertStoragePathToAbolutePath(path);
		FileUtils.makeParentDirs(absPath);
		
		float ratioX = v.getParentWidthRatio(); 
		float ratioY = v.getParentHeightRatio(); 
		Bitmap b = drawViewToBitmap(v, (int)(x*ratioX), (int)(y*ratioY), (int)(w*ratioX), (int)(h*ratioY));

		FileOutputStream output = null;
		try {
			output = new FileOutputStream(absPath);
			b.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, output);
		} catch (FileNotFoundException fe) {
			if(output != null)
				try {output.close();} catch(IOException ie){}
			return "";
		} finally {
			if(output != null)
				try {output.close();} catch(IOException ie){}
		}
		return path;
	}

	/**
	 * Copies the resource named by imageUrl into an album folder under the public Pictures
	 * directory. A copy error is printed and the media scan is still requested.
	 */
	public void saveToGallery(CallContext ctx, String imageUrl, String albumName) {
		String absUrl = MOMLMisc.resolveUrl(ctx.getRelativePath(), imageUrl);
		StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		InputStream input = null;
		OutputStream output = null;
		ResourceManager resManager = getMomlContext().getResFileManager();
		input = resManager.getResource(absUrl);
		String dateString = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		File file = new File(imageUrl);
		// The timestamp prefix has only second resolution, so saving the same name twice within a
		// second reuses one output file.
		String fileName = dateString + file.getName();
		
		File dirPath = new File(Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES), albumName);
		dirPath.mkdirs();
		File outFile = new File(dirPath, fileName);
		try {
			output = new BufferedOutputStream(new FileOutputStream(outFile));
			int bytesRead = 0;
			byte[] buffer = new byte[10 * 1024];

			while ((bytesRead = input.read(buffer)) > 0) {
				output.write(buffer, 0, bytesRead);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(input != null)
					input.close();
				if (output != null)
					output.close();
			} catch (Exception e) {
			}
		}
		StrictMode.setThreadPolicy(oldPolicy);
		// The scan request asks the media store to index the new file so that gallery apps list
		// it.
		Intent intent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(outFile));
		getWindowContext().sendBroadcast(intent);
	}
		
}
