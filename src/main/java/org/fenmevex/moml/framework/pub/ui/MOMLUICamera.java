/*
 * Provides a camera component for the MOML UI that shows a live preview, takes a picture and
 * writes it to a file. The constructor stacks a background image view, a shutter view and a
 * clickable placeholder icon inside one container. open() checks camera permission, picks a camera
 * id, hides the placeholder and creates a CameraPreview once, placing it beneath that container.
 * takePicture() moves the state to captured and hands four callbacks to the camera, and static
 * setters let outside classes store the JPEG bytes, rotation and mirroring. savePicture() later
 * uses these to rotate the image, optionally crop it to the view's aspect, write the file and fire
 * onSavePicture, while detected camera ids live in static fields shared by every instance.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.core.framework.BlankPictureCallback;
import org.fenmevex.moml.core.framework.CameraFlashRunnable;
import org.fenmevex.moml.core.framework.CameraOpenClickListener;
import org.fenmevex.moml.core.framework.CameraPictureCallback;
import org.fenmevex.moml.core.framework.CameraPreview;
import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.core.framework.FileUtils;
import org.fenmevex.moml.core.framework.FullySkippingInputStream;
import org.fenmevex.moml.core.framework.MomlLog;
import org.fenmevex.moml.core.framework.NoOpShutterCallback;
import org.fenmevex.moml.core.framework.ShutterView;
import org.fenmevex.moml.core.framework.SilentPictureCallback;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUICamera extends AttributedFrameLayout {
	/**
	 * Set by close() and checked first by both open() and close(), which return at once while it
	 * is true.
	 */
	public boolean closing;
	private ShutterView preview;
	private Camera.PictureCallback rawCallback = new BlankPictureCallback();
	private Camera.PictureCallback postviewCallback = new SilentPictureCallback();
	private Camera.ShutterCallback shutterCallback = new NoOpShutterCallback();
	private String cameraType;
	public static ObjectApiInfo objApiInfo;
	private byte[] pictureData;
	private int pictureRotation;
	private boolean mirrored;
	private int orientation = 0;
	/**
	 * Holds one of the three STATE_ constants; starting closed lets the first open() go ahead.
	 */
	private int state = STATE_CLOSED;
	private Camera.PictureCallback jpegCallback = new CameraPictureCallback(this); 
	/**
	 * Created in the field initializer with the view's own context, so it exists before the
	 * constructor body adds it as the first child.
	 */
	private FrameLayout previewContainer = new FrameLayout(getContext());
	/**
	 * Static and -1 until findCameraId scans the devices; shared by all instances, so the scan
	 * runs only while neither id has been found.
	 */
	private static int backCameraId = -1;
	private static int frontCameraId = -1;
	private LinearLayout placeholderLayout;
	private ImageView placeholderIcon;
	private ImageView previewBackground;

	private CameraPreview cameraView = null;
	private Bitmap capturedBitmap;

	private static final int STATE_OPEN = 0;
	private static final int STATE_CAPTURED = 1;
	private static final int STATE_CLOSED = 2;



	/**
	 * The order of addView calls fixes the drawing order: background at the bottom, shutter view
	 * above it, placeholder on top where it receives the click. The null checks find these fields
	 * unset here, so both blocks run.
	 */
	public MOMLUICamera(MOMLContext context, MOMLUIFrameLayout parent, ComponentElement elm) {
		super(context, parent, elm);
		previewContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		addView(previewContainer);
		
		//preview background
		if(previewBackground == null) {
			previewBackground = new ImageView(context.getMomlView().getContext());
			previewBackground.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			previewContainer.addView(previewBackground);
		}

		preview = new ShutterView(this, getContext());
		previewContainer.addView(preview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		
		//placeholder with camera icon
		if(placeholderLayout == null) {
			placeholderLayout = new LinearLayout(context.getMomlView().getContext());
			placeholderLayout.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			placeholderLayout.setGravity(Gravity.CENTER);

			placeholderIcon = new ImageView(context.getMomlView().getContext());
			placeholderIcon.setLayoutParams(new FrameLayout.LayoutParams(100, 100));
			// updateImage puts a loaded drawable on placeholderIcon only when its key is
			// CAMERA_ICON_KEY.
			imgCache.loadImage(context, CAMERA_ICON_PATH, CAMERA_ICON_KEY, 100, 100, "SHOW");
			
			placeholderLayout.addView(placeholderIcon);
			placeholderLayout.setOnClickListener(new CameraOpenClickListener(this));

			previewContainer.addView(placeholderLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
		
	}

	/**
	 * Decodes, rotates and compresses the JPEG with inSampleSize 1 up to 10, moving to the next
	 * size after any exception or OutOfMemoryError, so a large picture is saved smaller instead of
	 * not at all. For example, at size 2 a 4000x3000 JPEG decodes to 2000x1500. Returns false when
	 * all ten attempts fail.
	 */
	private static final boolean rotateAndSaveJpeg(byte[] jpegData, int rotation, String saveFile)
	{
		boolean success = false;
		FileUtils.makeParentDirs(saveFile);
		int samplingRate = 1;

		for(; samplingRate <= 10; samplingRate++) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inSampleSize = samplingRate;

			Bitmap origBmp = null, rotBmp = null;
			int width = 0, height = 0;
			try {
				origBmp = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, opt);
				width = origBmp.getWidth();
				height = origBmp.getHeight();
				Matrix mat = new Matrix();
				// Rotating about the centre and passing the matrix to createBitmap sizes the
				// result to the rotated bounds, so 90 degrees turns 2000x1500 into 1500x2000.
				mat.postRotate(rotation, width / 2, height / 2);
				rotBmp = Bitmap.createBitmap(origBmp, 0, 0, width, height, mat, true);

				FileOutputStream outStream = null;
				outStream = new FileOutputStream(new File(saveFile));
				success = rotBmp.compress(CompressFormat.JPEG, 100, outStream);
				try {
					outStream.close();
				} catch (Exception e) {
				} catch(OutOfMemoryError err){}

			} catch (Exception e) {
			} catch(OutOfMemoryError err){}

			// Both bitmaps are recycled after every attempt, whether or not it worked, so their
			// memory is freed before the next, smaller decode.
			if(origBmp != null){
				origBmp.recycle();
			}
			if(rotBmp != null){
				rotBmp.recycle();
			}
			if(success){
				if(samplingRate !=1){
					MomlLog.logDebug("MOMLUICamera", "sampled bitmap rotation performed. size: " + width + "x" + height + ", samplingRate:" + (samplingRate+1));
				}
				return success;
			}
		}

		return success;
	}

	/**
	 * Returns -1 for an empty or "default" attribute, 0 for a negative number, and otherwise the
	 * parsed value; "2.5" gives 2.5 and "-3" gives 0.
	 */
	private float getMaxMegaPixels() {
		String mmpv = getAttrValue("maxMegaPixels");
		if (MOMLMisc.equalsOrBothEmpty(mmpv, "default") || (!MOMLMisc.isNotEmpty(mmpv))) {
			return -1f;
		}
		float ret = MOMLMisc.parseFloatLenient(mmpv);
		if (ret < 0) {
			return 0f;
		}
		return ret;
	}
    /**
     * These static accessors let classes outside this one read and change its private state.
     */
    public static int getAutoReview(MOMLUICamera camera) {return camera.readAutoReview();}
	public static void showCapturedBitmap(MOMLUICamera camera, Bitmap bm) {camera.showBitmap(bm);}
	/**
	 * Recycles the earlier captured bitmap before showing the new one as the background. While
	 * capturedBitmap is non-null, takePicture returns without firing.
	 */
	private void showBitmap(Bitmap bm) {
	       recycleCapturedBitmap();

	        capturedBitmap = bm;
	        previewBackground.setBackgroundDrawable(new BitmapDrawable(capturedBitmap));

	}

	/**
	 * Scans only while both ids are -1, keeping the first back-facing and first front-facing
	 * camera. "front" and "back" return their id even when it is -1, so callers test for >= 0. Any
	 * other type prefers back, then front. The fallback 0 applies only on the scanning call when
	 * cameras exist but neither facing matched. With a single front camera at index 0, "back"
	 * returns -1 and "" returns 0.
	 */
	private static final int findCameraId(String typeAttr) {
		// first camera as fallback, only while the ids are not yet detected
		int camId = -1;
		if ((backCameraId == -1) && (frontCameraId == -1)) {
			int cameraCount = Camera.getNumberOfCameras();
			if (cameraCount > 0) {
				camId = 0;
			}
			CameraInfo cameraInfo = new CameraInfo();
			for (int i=0; i<cameraCount; i++) {
				Camera.getCameraInfo(i, cameraInfo);
				if ((backCameraId == -1) && (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK)) {
					backCameraId = i;
				} else if ((frontCameraId == -1) && (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT)) {
					frontCameraId = i;
				}
			}
		}

		if (typeAttr.equals("front")) {
			return frontCameraId;
		}
		if (typeAttr.equals("back")) {
			return backCameraId;
		}

		// defaultType
		if (backCameraId != -1) {
			return backCameraId;
		}
		if (frontCameraId != -1) {
			return frontCameraId;
		}

		return camId;
	}

	/**
	 * Cuts the bitmap centrally to the view's width-to-height ratio, comparing ratios by
	 * cross-multiplying in integers. For a 4000x3000 bitmap in a 1000x1000 view, 4000*1000 >
	 * 3000*1000, so widthCorrect is 1000 and the result is 3000x3000 taken from x=500. The view
	 * needs a non-zero laid-out size, since its width and height are divisors.
	 */
	public final Bitmap cropToAspect(Bitmap bitmap) {
		//crop
		int viewWidth = getWidth();
		int viewHeight = getHeight();

		int widthCorrect;
		int heightCorrect;

		if (bitmap.getWidth() * viewHeight > bitmap.getHeight() * viewWidth) { //cut left and right
			widthCorrect = bitmap.getWidth() - (bitmap.getHeight() * viewWidth / viewHeight);
			heightCorrect = 0;
		} else { //cut top and bottom
			heightCorrect =  bitmap.getHeight() - (bitmap.getWidth() * viewHeight / viewWidth);
			widthCorrect = 0;
		}

		return Bitmap.createBitmap(bitmap,
				widthCorrect / 2, 
				heightCorrect / 2, 
				bitmap.getWidth() - widthCorrect, 
				bitmap.getHeight() - heightCorrect
		);

	}

	/**
	 * Rereads the file savePicture has just written, crops it with cropToAspect and overwrites the
	 * same path. It retries with inSampleSize 1 to 10 in the same way as rotateAndSaveJpeg.
	 */
	private boolean clipAndSaveJpeg(String saveFile)
	{
		boolean success = false;
		int samplingRate = 1;

		for(; samplingRate <= 10; samplingRate++) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inSampleSize = samplingRate;

			Bitmap origBmp = null, rotBmp = null;
			try {
				origBmp = BitmapFactory.decodeFile(saveFile, opt);
				rotBmp = this.cropToAspect(origBmp);

				FileOutputStream outStream = new FileOutputStream(new File(saveFile));
				success = rotBmp.compress(CompressFormat.JPEG, 100, outStream);
				try {
					outStream.close();
				} catch (Exception e) {
				} catch(OutOfMemoryError err){}

			} catch (Exception e) {
			} catch(OutOfMemoryError err){}
			
			if(origBmp != null){
				origBmp.recycle();
			}
			if(rotBmp != null){
				rotBmp.recycle();
			}

			if(success){
				if(samplingRate !=1){
					MomlLog.logDebug("MOMLUICamera", "sampled bitmap clipping performed. size: " + 0 + "x" + 0 + ", samplingRate:" + (samplingRate+1));
				}
				return success;
			}
		}

		return success;
	}

	/**
	 * Returns -1 when the attribute is empty, otherwise the leniently parsed integer.
	 */
	private int readAutoReview() {
		String autoReviewStr = getAttrValue("autoReview");
		if (!MOMLMisc.isNotEmpty(autoReviewStr)) {
			return -1;
		}
		return MOMLMisc.parseIntLenient(autoReviewStr);
	}
    public static int getOrientation(MOMLUICamera camera) {return camera.orientation;}
	/**
	 * Detaches the drawable before recycling, so the view is never left drawing a recycled bitmap,
	 * then clears the field and requests a garbage collection.
	 */
	private void recycleCapturedBitmap() {
		if (previewBackground != null) {
			previewBackground.setBackgroundDrawable(null);
		}
		if (capturedBitmap != null) {
			capturedBitmap.recycle();
			capturedBitmap = null;
			System.gc();
		}
	}
	public static void recycleBitmap(MOMLUICamera camera) {camera.recycleCapturedBitmap();}

	private boolean isClosed() {
		return (state == STATE_CLOSED);
	}

	public final void setState(int s) {
		state = s;
	}

	/**
	 * Does nothing while already closed or closing. The state is marked closed before the preview
	 * stops, so isOpen() is already false while the shutter view runs its close with the
	 * CameraFlashRunnable.
	 */
	public void close() {
		if(closing)
			return;
		if (!isClosed()) {
			closing = true;
			setState(STATE_CLOSED);
			if (cameraView != null && cameraView.getCamera() != null){
				cameraView.getCamera().stopPreview();
			}
			preview.close(new CameraFlashRunnable(this));
		}
	}

	/**
	 * This and the other property getters below forward to the CameraPreview and return "NONE" or
	 * 0 until one has been created.
	 */
	public String getAntibanding() {
		if (cameraView != null) return cameraView.getAntibanding();
		return "NONE";
	}

	public String getCameraType() {
		return cameraType;
	}

	public String getColorEffect() {
		if (cameraView != null) return cameraView.getColorEffect();
		return "NONE";
	}

	/**
	 * Supplies "-1" as the autoReview default, the same value readAutoReview gives for an empty
	 * attribute.
	 */
	@Override
	protected final String getDefaultAttrValue(String attrName) {
		if (attrName.equals("autoReview")) return "-1";
		return super.getDefaultAttrValue(attrName);
	}

	public String getFlashMode() {
		if (cameraView != null) return cameraView.getFlashMode();
		return "NONE";
	}

	public float getFocalLength() {
		if (cameraView != null) return cameraView.getFocalLength();
		return 0f;
	}

	public String getFocusMode() {
		if (cameraView != null) return cameraView.getFocusMode();
		return "NONE";
	}

	public float getHorizontalViewAngle() {
		if (cameraView != null) return cameraView.getHorizontalViewAngle();
		return 0f;
	}

	/**
	 * Opens an asset path and decodes it through a FullySkippingInputStream; returns null on any
	 * exception or when decoding yields nothing.
	 */
	public Bitmap getImageResource(String path) {
		try {
			InputStream is = getWindowContext().getAssets().open(path);
			if(is != null) {
				return BitmapFactory.decodeStream(new FullySkippingInputStream(is));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public int getJpegQuality() {
		if (cameraView != null) return cameraView.getJpegQuality();
		return 0;
	}

	public int getMaxZoom() {
		if (cameraView != null) return cameraView.getMaxZoom();
		return 0;
	}

	public int getPictureFormat() {
		if (cameraView != null) return cameraView.getPictureFormat();
		return 0;
	}

	public int getPreviewFrameRate() {
		if (cameraView != null) return cameraView.getPreviewFrameRate();
		return 0;
	}

	public String getSceneMode() {
		if (cameraView != null) return cameraView.getSceneMode();
		return "NONE";
	}

	public boolean isOpen() {
		return (state == STATE_OPEN);
	}

	/**
	 * Clears any captured image first, then returns if camera permission is not granted. Only when
	 * not already open and a camera id exists does it mark the state open, hide the placeholder
	 * and start the camera.
	 */
	public void open() {
		if(closing){
			return;
		}
		recycleCapturedBitmap();
		boolean permitted = 
				getMomlContext().requestPermission(Manifest.permission.CAMERA, "camera.permission");
		if (!permitted) return;
		if (!isOpen()) {
			int cameraId = findCameraId(cameraType);
			if (cameraId >= 0) {
				setState(STATE_OPEN);
				recycleCapturedBitmap();
				//hide placeholder
				placeholderLayout.setVisibility(View.INVISIBLE);
				// The CameraPreview is created once and reused. It is inserted at the container's
				// index, which puts it below the container, so the shutter, background and
				// placeholder views draw over the live image.
				if (cameraView == null) {
					cameraView = new CameraPreview(getContext(), getMomlContext());
					addView(cameraView, findPreviewIndex());
				}
				cameraView.setScaleType(getAttrValue("scaleType"));
				cameraView.setMaxMegapixels(getMaxMegaPixels());
				cameraView.openCamera(cameraId);
				preview.open();
			}
		}
	}

	/**
	 * Returns previewContainer's child index, or the child count when it is absent, which makes
	 * addView append.
	 */
	private int findPreviewIndex() {
		int indexCount = getChildCount();
		for (int i=0; i<indexCount; i++) {
			if (previewContainer == getChildAt(i)) return i;
		}
		return indexCount;
	}

	@Override
	public void remove() {
		// The preview's orientation listener is stopped before the superclass removes the
		// component.
		if (cameraView != null) cameraView.stopOrientationListener();
		super.remove();
	}

	/**
	 * Requires pictureData, stored through setPictureData. It returns false with no error set when
	 * that is missing or savePath is empty. The target is savePath turned into an absolute path
	 * plus the current milliseconds and ".jpg".
	 */
	public boolean savePicture() {
		if(this.pictureData == null)
			return false;

		String saveFile = getAttrValue("savePath");
		boolean result = false;
		if ((saveFile != null) && (saveFile.length() > 0)){
			String targetFile = String.format("%s/%d.jpg", getMomlContext().getResFileManager().convertStoragePathToAbolutePath(saveFile), System.currentTimeMillis());

			// Mirrored pictures are turned the opposite way: 90 becomes 270, 270 becomes 90, and 0
			// stays 0 through the modulo.
			int rotation = 0;
			if(mirrored){
				rotation = (360 - this.pictureRotation) % 360;
			}else{
				rotation = this.pictureRotation;
			}

			// With no rotation the original JPEG bytes are written directly, without decoding or
			// recompressing.
			if(rotation==0){
				result = FileUtils.writeFile2(targetFile, this.pictureData);
			}else{
				result = rotateAndSaveJpeg(this.pictureData, rotation, targetFile);
			}
			String scaleType = getAttrValue("scaleType");
			// Clipping runs after the first write, and its result replaces the earlier one, so the
			// reported outcome is that of the crop.
			if (MOMLMisc.equalsOrBothEmpty(scaleType, "clip")){
				result = clipAndSaveJpeg(targetFile);
			}

			if(result) {
				// The event receives the key "savePath" followed by the saved file's
				// storage-relative path.
				ArrayList<Object> save = new ArrayList<Object>();
				save.add(0, "savePath");
				save.add(1, getMomlContext().getResFileManager().convertAbsolutePathToStoragePath(targetFile));
				dispatchEvent("onSavePicture", save);
			} else {
				getMomlContext().setError("camera.save", "Can't save picture file.", targetFile);
			}
		}
		return result;
	}

	/**
	 * Treats null as empty and resolves empty to "back" or "front", whichever findCameraId picks
	 * by default; it stays empty when no id matches either. Only a changed type updates the
	 * attribute and field. If the camera is open, it is reopened on the new id, or closed when
	 * that type has no camera.
	 */
	public void setCameraType(String type) {
		if (type == null) {
			type = "";
		}
		if (!MOMLMisc.isNotEmpty(type)) {
			int cameraId = findCameraId("");
			if (cameraId >= 0) {
				if (cameraId == backCameraId) {
					type = "back";
				} else if (cameraId == frontCameraId) {
					type = "front";
				}
			}
		}

		if (!type.equals(cameraType)) {
			setAttrValue("type", type);
			cameraType = type;
			if (isOpen()) {
				int cameraId = findCameraId(cameraType);
				if (cameraId >= 0) {
					cameraView.openCamera(cameraId);
				} else {
					close();
				}
			}
		}
	}

	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
		setCameraType(parseLayoutAttrScript("type"));
		parseLayoutAttrScript("maxMegaPixels");
		addEventListener(new CallContext(this), "onSavePicture", getAttrValue("onSavePicture"));
	}

	public static void setMirrored(MOMLUICamera camera, boolean mirrored) {camera.mirrored = mirrored;}
    public static void setOrientation(MOMLUICamera camera, int orientation) {camera.orientation = orientation;}
    public static void setPictureData(MOMLUICamera camera, byte[] data) {camera.pictureData = data;}
	public static void setPictureRotation(MOMLUICamera camera, int rotation) {camera.pictureRotation = rotation;}

	/**
	 * Stores the attribute and passes the recomputed limit to an existing preview; otherwise
	 * open() applies it later.
	 */
	public void setMaxMegaPixels(String value) {
		setAttrValue("maxMegaPixels", value);
		if (cameraView != null) cameraView.setMaxMegapixels(getMaxMegaPixels());
	}

	@Override
	public void setPreVisibility(AttributedFrameLayout from, int visibility, int prevVisibility, int prevState) {
		super.setPreVisibility(from, visibility, prevVisibility, prevState);
		if (cameraView == null) {
			return;
		}
		// The preview shows only when visibility, prevVisibility and prevState are all 0, which is
		// View.VISIBLE.
		cameraView.setVisibility(((visibility == 0) && (prevVisibility == 0) && (prevState == 0)) ? View.VISIBLE : View.INVISIBLE);
	}

	public static ShutterView getShutterView(MOMLUICamera cam) {return cam.preview;}
	public static CameraPreview getCameraView(MOMLUICamera cam) {return cam.cameraView;}
	public static void clearCameraView(MOMLUICamera camera) {camera.cameraView = null;}
	public static LinearLayout getPlaceholderLayout(MOMLUICamera camera) {return camera.placeholderLayout;}

	/**
	 * Accepts only "clip" or "fill" and silently ignores other values. An existing preview gets
	 * the new type and is laid out again.
	 */
	public void setScaleType(String value) {
		if (value.equals("clip") || value.equals("fill")) {
			setAttrValue("scaleType", value);
			if (cameraView != null) {
				cameraView.setScaleType(value);
				cameraView.refreshLayout();
			}
		}
	}

	/**
	 * Fires only while open and while no captured bitmap is shown. Setting the captured state
	 * first makes further calls return early until the camera is opened again. The picture size is
	 * applied to the parameters and pushed to the camera before takePicture gets the shutter, raw,
	 * postview and JPEG callbacks.
	 */
	public void takePicture() {
		if (!isOpen()) {
			return;
		}

		//don't take picture on "captured" state.
		if(capturedBitmap != null){
			return;
		}
		setState(STATE_CAPTURED);
		cameraView.getCamera().getParameters();
		if (cameraView != null) {
			cameraView.applyPictureSize(cameraView.getParameters());
			cameraView.getCamera().setParameters(cameraView.getParameters());
			cameraView.getCamera().takePicture(shutterCallback, rawCallback, postviewCallback, jpegCallback);
		}
	}

	@Override
	public void updateImage(String gptrKey, Drawable dw, String vtag) {
		super.updateImage(gptrKey, dw, vtag);
		if (!gptrKey.equals(CAMERA_ICON_KEY)) {
			return;
		}
		if (placeholderIcon != null) {
			placeholderIcon.setBackgroundDrawable(dw);
		}
	}

	private final static String CAMERA_ICON_PATH = "embed:/org_fenmevex_moml_framework/camera/camera.png";
	private final static String CAMERA_ICON_KEY = "camera";
	private static final String OBJECT_NAME = "CAMERA";
	private static final String VERSION_LIFECYCLE = "1.1.5";
	/**
	 * Builds the script-facing API description on first call and caches it in the static
	 * objApiInfo. Each entry gives the script name and, where it differs, the Java method behind
	 * it, such as "save" for savePicture. The properties cover the type, maxMegaPixels and
	 * scaleType attributes.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo(OBJECT_NAME, 
					"1.1.6", "1.0.0", "",
					MOMLUICamera.class.getSuperclass());

			ObjectApiInfo ai = objApiInfo;
			ai.registerProperty("type", "CameraType", 
					"1.0.0", "1.0.0", "");
			ai.registerProperty("maxMegaPixels", null, 
					"1.1.5", VERSION_LIFECYCLE, "");
			ai.registerProperty("scaleType", null, 
					"1.1.6", VERSION_LIFECYCLE, "");

			ai.registerMethod("open", null, 0, 
					"1.0.0", "1.0.0", "");
			ai.registerMethod("close", null, 0, 
					"1.0.0", "1.0.0", "");
			ai.registerMethod("isOpen", null, 0, 
					"1.1.6", "1.1.6", "");
			ai.registerMethod("takePicture", null, 0, 
					"1.0.0", "1.0.0", "");
			
			ai.registerMethod("antibanding", "getAntibanding", 0, 
					"1.0.0.dev", "1.0.0", "");
			ai.registerMethod("colorEffect", "getColorEffect", 0, 
					"1.0.0.dev", "1.0.0", "");
			ai.registerMethod("flashMode", "getFlashMode", 0, 
					"1.0.0.dev", "1.0.0", "");
			ai.registerMethod("focalLength", "getFocalLength", 0, 
					"1.0.0.dev", "1.0.0", "");
			ai.registerMethod("focusMode", "getFocusMode", 0, 
					"1.0.0.dev", "1.0.0", "");
			ai.registerMethod("horizontalViewAngle", "getHorizontalViewAngle", 0, 
					"1.0.0.dev", "1.0.0", "");
			ai.registerMethod("jpegQuality", "getJpegQuality", 0, 
					"1.0.0.dev", "1.0.0", "");
			ai.registerMethod("maxZoom", "getMaxZoom", 0, 
					"1.0.0.dev", "1.0.0", "");
			ai.registerMethod("pictureFormat", "getPictureFormat", 0, 
					"1.0.0.dev", "1.0.0", "");
			ai.registerMethod("previewFrameRate", "getPreviewFrameRate", 0, 
					"1.0.0.dev", "1.0.0", "");
			ai.registerMethod("sceneMode", "getSceneMode", 0, 
					"1.0.0.dev", "1.0.0", "");
			ai.registerMethod("save", "savePicture", 0, 
					"1.0.0", "1.0.0", "");
		}
		return objApiInfo;
	}
}
