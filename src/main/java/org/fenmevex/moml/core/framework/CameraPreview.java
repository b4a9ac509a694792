package org.fenmevex.moml.core.framework;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * The Camera Preview Class
 * Used for preview, capturing view in MOML Camera object  
 *
 */
@SuppressWarnings("deprecation")
public final class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {

	/**
	 * Static and shared by every preview; set once from the first camera's default picture size
	 * and never reset.
	 */
	private static float maxPictureArea;
	
	private SurfaceHolder holder;
	private SurfaceView surfaceView;
	private View leftBar, rightBar;
	Camera camera;
	private String scaleType = "fill";
	private float maxMegapixels = 0;

	private Camera.Parameters parameters = null;
		
	private Camera.Size previewSize;
	private List supportedPreviewSizes;
	private int cameraId = -1;
	private Activity activity;
	private Context context;
	private AutoFocusNoOp autoFocusCallback = new AutoFocusNoOp((byte) 0); 

	private OrientationEventListener orientationListener = null;
	
	/**
	 * Static cache loaded once from preferences, then updated in memory by excludeSize.
	 */
	private static ArrayList excludedSizes;
	
	/**
	 * -1 means not yet computed; resetRotation clears it before each recomputation.
	 */
	int displayRotation = -1;
	private MOMLContext momlContext;


	
	/**
	 * Constructor
	 * @param Context context
	 * @param MOMLContext momlContext
	 */
	public CameraPreview(Context context, MOMLContext momlContext) {
		super(context, null, 0);

		surfaceView = new SurfaceView(context);
		leftBar = new View(context);
		rightBar = new View(context);

		addView(surfaceView);
		addView(leftBar);
		addView(rightBar);
		
		holder = surfaceView.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Transparent format lets views behind the surface show through where no frame is drawn.
		holder.setFormat(PixelFormat.TRANSPARENT);

		this.context = context;
		this.momlContext = momlContext;
		
		/**
		 * Get current Activity Object from the MOMLContextManager
		 */
		activity = MOMLContextManager.getInstance().getActivity(momlContext.getMomlView());
		setClipChildren(true);
		
		// A tap on the preview starts an auto focus.
		setOnClickListener(new PreviewClickListener(this));
		
		// Enabled at once; stopOrientationListener must be called to disable it.
		orientationListener = new OrientationWatcher(this, context);
		orientationListener.enable();
	}

	
	/**
	 * Find the preview size representing the tightly fit supporting preview dimension suited app layout
	 * based on provided the preview dimension candidates.
	 */
	private static Camera.Size chooseOptimalPreviewSize(List sizes, int width, int height) {
		final double ASPECT_TOLERANCE = 0.05;
		// Ratio is width over height; callers swap the two for a rotated display.
		double targetRatio = (double) width / height;
		if (sizes == null) {
			return null;
		}

		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		int targetHeight = height;

		// Try to find an size match aspect ratio and size
		for (Camera.Size size : (List<Camera.Size>) sizes) {
			double ratio = (double) size.width / size.height;
			// A size is skipped if its ratio is more than 0.05 from the target, then the closest
			// height wins. For a 1.333 target, 640x480 is kept and 1280x720 (1.778) is skipped.
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}

		// Cannot find the one match the aspect ratio, ignore the requirement
		if (optimalSize == null) {
			// With no size in the ratio tolerance, the closest height is taken at any ratio. Null
			// is returned only for a null or empty list.
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : (List<Camera.Size>) sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimalSize;
	}

	/**
	 * Get camera's facing to represent front or back
	 * Reflection is used to support older devices in which the library is stubby.
	 */
	private static int getCameraFacing(int cameraId) {
		// Every reflection failure is swallowed and 0 is returned, which the caller reads as not
		// front facing.
		int result = 0;
		try { 
			Class infoClass = Class.forName("android.hardware.Camera$CameraInfo");
			Object info = infoClass != null ? infoClass.newInstance() : null;
			Field facing = info != null ? info.getClass().getField("facing") : null;
			Method getInfo = Camera.class.getMethod("getCameraInfo", int.class, infoClass);
			if (getInfo != null && infoClass != null && facing != null) {
				getInfo.invoke(null, cameraId, info);
				result = facing.getInt(info);
			}
		} catch (ClassNotFoundException e) {
		} catch (NoSuchMethodException e) {
		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		} catch (InstantiationException e) {
		} catch (SecurityException e) {
		}

		return result;
	}
	/*
	 * Get camera hardware's system orientation
	 * @return current orientation
	 */
	private static int getCameraOrientation(int cameraId) {
		// Defaults to 90 when the camera info can't be read.
		int result = 90;
		try { 
			Class infoClass = Class.forName("android.hardware.Camera$CameraInfo");
			Object info = infoClass != null ? infoClass.newInstance() : null;
			Field orientation = info != null ? info.getClass().getField("orientation") : null;
			Method getInfo = Camera.class.getMethod("getCameraInfo", int.class, infoClass);
			if (getInfo != null && infoClass != null && orientation != null) {
				getInfo.invoke(null, cameraId, info);
				result = orientation.getInt(info);
			}
		} catch (ClassNotFoundException e) {
		} catch (NoSuchMethodException e) {
		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		} catch (InstantiationException e) {
		} catch (SecurityException e) {
		}
		return result;
	}
	/**
	 * Start the Camera preview using parameter set
	 */
	private void startPreview() {
		try {
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			momlContext.setError("camera.preview", "can't open camera preview", "");
		}
	}

	/**
	 * Get the excludeSize Preferences previously loaded 
	 * @return SharedPreferences
	 */
	private SharedPreferences getPreferences() {
		return context.getSharedPreferences("MOML_CAMERA_ExcludePictureSizes", Context.MODE_PRIVATE);
	}

	
	/**
	 * Load the data  of the picture size to exclude from the preferences
	 * @return the picture sizes to exclude
	 */
	private ArrayList loadExcludedSizes() {
		// Only the first call reads preferences; it needs a non-null camera to create the Size
		// objects.
		if (excludedSizes == null) {
			excludedSizes = new ArrayList();
			SharedPreferences sp = getPreferences();
			int count = sp.getInt("count", 0);
			for (int i = 0; i < count; i++) {
				int width = sp.getInt("width" + i, 0);
				int height = sp.getInt("height" + i, 0);
				excludedSizes.add(camera.new Size(width, height));
			}
		}

		return excludedSizes;
	}

	/*
	* Clear the cached display rotation
	*/
	private void resetRotation() {
		displayRotation = -1;
	}
	
	/**
	 * Get the actual rotation degree of Display
	 * @return rotation in degrees
	 */
	private int getDisplayRotationDegrees() {
		int degrees = 0;
		
		if (activity != null) {
			// Any other rotation value leaves 0, as does having no activity.
			switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
			}		
		}
		return degrees;
	}


	/**
	 * Release of data related to camera and camera hardware itself
	 */
	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
	
	/**
	 * Re-layout of camera when there's an update of layout Information
	 */
	public void refreshLayout() {
		if (camera != null) {
			requestLayout();
		}
	}

	/**
	 * Setter of maxMegapixels of Picture Frame size
	 * @param pictureFrameSize
	 */
	public void setMaxMegapixels(float pictureFrameSize) {
		maxMegapixels = pictureFrameSize;
	}

	
	/**
	 * Open a specific Camera
	 * @param cameraId to open
	 * @see android.hardware.Camera#open(int)
	 */
	public void openCamera(int cameraId) { 
		// Reopening the same camera is a no-op while it is open.
		if (camera != null && this.cameraId == cameraId) {
			return;
		}

		this.cameraId = cameraId;

		boolean isPreview = false;
		// If a camera was open, its preview is stopped and it is released. The preview restarts on
		// the new camera below.
		if (camera != null) {
			isPreview = true;
			try {
				camera.stopPreview();
				camera.setPreviewDisplay(null);
				camera.release();
				camera = null;
			} catch (IOException e) {
				e.printStackTrace();
				releaseCamera();
			}
		}

		// Without the permission, the camera is left released and null.
		if (!momlContext.requestPermission(Manifest.permission.CAMERA, "camera.permission")) {
			releaseCamera();
			return;
		}

		try {
			camera = Camera.open(this.cameraId);
		} catch (Exception e) {
			e.printStackTrace();
			momlContext.setError("camera.open", "can't open camera", e.getMessage());
			releaseCamera();
			return;
		}

		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			momlContext.setError("camera.preview", "can't open camera preview", "");
			e.printStackTrace();
			releaseCamera();
			return;
		}

		// Clear the cached rotation so it is recomputed for the new camera id.
		resetRotation();
		
		int displayRotation = computeDisplayRotation();
		camera.setDisplayOrientation(displayRotation);
		
		parameters = camera.getParameters();
		applyPictureSize(parameters);

		camera.setParameters(parameters);
		
		// A first open does not start the preview; surfaceChanged starts it later.
		if (isPreview) {
			startPreview();
		}

		
		// Preview sizes are kept for onMeasure; the layout request makes it choose one.
		supportedPreviewSizes = camera.getParameters().getSupportedPreviewSizes();
		refreshLayout();
	}

	/**
	 * Add a picture size to the exclude list, by width and height
	 */
	public void excludeSize(int width, int height) {
		ArrayList excludeSizes = loadExcludedSizes();

		// Duplicate sizes are not stored twice.
		for (int i = 0; i < excludeSizes.size(); i++) {
			Camera.Size s = (Camera.Size) excludeSizes.get(i);
			if (s.width == width && s.height == height) {
				return;
			}
		}

		excludeSizes.add(camera.new Size(width, height));

		// The whole list is rewritten under keys width0/height0… with a count, the format that
		// loadExcludedSizes reads back.
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putInt("count", excludeSizes.size());
		for (int i = 0; i < excludeSizes.size(); i++) {
			Camera.Size s = (Camera.Size) excludeSizes.get(i);
			editor.putInt("width" + i, s.width);
			editor.putInt("height" + i, s.height);
		}
		editor.commit();
	}

	/** 
	 * Select the picture size.
	 * 
	 * Among the supported sizes that are not excluded and have the same orientation as the
	 * current picture size, the largest one within the megapixel limit is used; if none fits,
	 * the largest of them (or the current picture size) is used.
	 */
	public void applyPictureSize(Camera.Parameters parameters) {
		// Only the first call records the default area, later used as the limit when maxMegapixels
		// is negative.
		if (maxPictureArea == 0) {
			Camera.Size ssz = parameters.getPictureSize();
			maxPictureArea = ssz.width * ssz.height;
		}

		List pictureSizes = parameters.getSupportedPictureSizes();

		// landscape or portrait			
		boolean isLandscape = parameters.getPictureSize().height > parameters.getPictureSize().width;
		
		// 0 means no limit and a negative value means the initial picture area; for example 2
		// gives 2,000,000 pixels.
		float maxPixels = maxMegapixels * 1000000;

		if (maxPixels == 0) {
			maxPixels = Float.MAX_VALUE;
		} else if (maxPixels < 0) {
			/**
			 * Limit to the area of the initial picture size
			 */
			maxPixels = maxPictureArea;
		}
		
		int index;
		Camera.Size size, autoSize = null, ssz;
		boolean isPortrait;
		
		ssz = parameters.getPictureSize();

		ArrayList excludeSizes = loadExcludedSizes();

		for (index = 0; index < pictureSizes.size(); index++) {
			size = (Camera.Size) pictureSizes.get(index);

			/**
			 * should exclude
			 */
			if (excludeSizes.contains(size)) {
				continue;
			}

			isPortrait = size.height > size.width;

			// Despite the names, isLandscape is true when height > width. A size is kept only when
			// its height > width matches the current picture size.
			if (isLandscape != isPortrait) {
				continue;
			}

			/** 
			 * Choice the optimal size
			 */
			if (maxPixels >= size.height * size.width) { 
				if (autoSize == null || autoSize.width * autoSize.height <= size.height
							* size.width) {
					autoSize = size;
				}
			}

			// ssz tracks the largest kept size, starting from the current picture size.
			if (ssz.width * ssz.height < size.height * size.width) {
				ssz = size;
			}
		}

		/**
		 * Fall back to the largest candidate
		 */
		if (autoSize == null) {
			autoSize = ssz;
		}
		
		parameters.setPictureSize(autoSize.width, autoSize.height);
	}

	/**
	 * @param scaleType how the preview fills the view: "clip" crops the preview to fill the view,
	 * other values stretch it to the view size.
	 */
	
	public void setScaleType(String scaleType) {
		this.scaleType = scaleType;
	}


	/**
	 * Camera device facing information Getter
	 * @return front camera mode or not
	 */
	public boolean isFrontCamera() {
		if (cameraId == -1){
			return false;
		}
			
		return getCameraFacing(cameraId) == Camera.CameraInfo.CAMERA_FACING_FRONT;
	}

	/*
	 * Get the Display Rotation Information in which considering the Screen Layout, Camera Orientation
	 * @return displayRotation
	 */
	public int computeDisplayRotation() {
		boolean isFrontCamera = isFrontCamera();
		
		int cameraOrientation = getCameraOrientation(cameraId);
		int displayRotation = getDisplayRotationDegrees();
		
		if (isFrontCamera) {
			// The front camera's result is mirrored: orientation 270 with display 90 gives (360 -
			// 0) % 360 = 0.
			this.displayRotation = ((360 - (cameraOrientation + displayRotation) % 360) % 360);
		} else {
			// Back camera example: orientation 90 with display 0 gives 90.
			this.displayRotation = (cameraOrientation - displayRotation + 360) % 360;
		}
		return this.displayRotation;
	}

	/**
	 * Getter for Camera Object
	 * @return Camera
	 */
	public Camera getCamera() {
		return camera;
	}

	/*
	 * Terminate rotation listener
	 */
	public void stopOrientationListener() {
		if (orientationListener != null) {
			orientationListener.disable();
			orientationListener = null;
		}
	}
	/*
	 * Auto focus
	 */
	public void autoFocus() {
		if (camera != null) {
			try {
				camera.autoFocus(autoFocusCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Getter for Parameter object 
	 * @return Parameters
	 */
	public Camera.Parameters getParameters() {
		return parameters;
	}
	/**
	 * Getter for Attribute: pre-defined Antibanding
	 * @return String
	 */
	public String getAntibanding() {
		// The parameter getters throw until a camera has been opened, because parameters is null.
		return parameters.getAntibanding();
	}
	/**
	 * Getter for Attribute: pre-defined ColorEffect
	 * @see android.hardware.Camera.Parameters#getColorEffect
	 */
	public String getColorEffect() {
		return parameters.getColorEffect();
	}
	/**
	 * Getter for Attribute: pre-defined FlashMode 
	 * @see android.hardware.Camera.Parameters#getFlashMode	
	 */ 
	public String getFlashMode() {
		return parameters.getFlashMode();
	}
	/**
	 * Getter for Attribute: pre-defined FocalLength 
	 * @see android.hardware.Camera.Parameters#getFocalLength	
	 */ 
	public float getFocalLength() {
		return parameters.getFocalLength();
	}
	/**
	 * Getter for Attribute: pre-defined FocusMode 
	 * @see android.hardware.Camera.Parameters#getFocusMode
	 */ 
	public String getFocusMode() {
		return parameters.getFocusMode();
	}
	/**
	 * Getter for Attribute: pre-defined HorizontalViewAngle 
	 * @see android.hardware.Camera.Parameters#getHorizontalViewAngle
	 */ 
	public float getHorizontalViewAngle() {
		return parameters.getHorizontalViewAngle();
	}
	/**
	 * Getter for Attribute: pre-defined JpegQuality 
	 * @see android.hardware.Camera.Parameters#getJpegQuality
	 */ 
	public int getJpegQuality() {
		return parameters.getJpegQuality();
	}
	/**
	 * Getter for Attribute: pre-defined MaxZoom 
	 * @see android.hardware.Camera.Parameters#getMaxZoom	
	 */ 
	public int getMaxZoom() {
		return parameters.getMaxZoom();
	}

	/**
	 * Lay out the preview surface; with the "clip" scale type the preview is cropped to fill the view
	 */ 
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getChildCount() <= 0) {
			return;
		}

		if (surfaceView != null) {
			View child = surfaceView;

			int width = r - l;
			int height = b - t;

			int previewWidth = width;
			int previewHeight = height;

			if (previewSize != null) {
				previewWidth = previewSize.width;
				previewHeight = previewSize.height;
			}

			int rotation = computeDisplayRotation();
			// At a 90 or 270 rotation the preview's width and height are swapped to match the
			// view.
			if (rotation == 90 || rotation == 270) {
				int tmp = previewWidth;
				previewWidth = previewHeight;
				previewHeight = tmp;
			}

			if (MOMLMisc.equalsOrBothEmpty(scaleType, "clip")) {
				// The view is relatively wider than the preview, so the surface grows taller and
				// is centred with its overflow cropped. For a 400x300 view and a 300x400 preview:
				// padding = (400*400/300 - 300)/2 = 116.
				if (width * previewHeight > height * previewWidth) {
					int paddingVertical = ((width * previewHeight) / previewWidth - height) / 2;
					child.layout(0, -paddingVertical, width, height + paddingVertical);
					
					// The bars cover the overflow areas 2 px beyond the crop, above and below or
					// left and right.
					leftBar.layout(0, -paddingVertical - 2, width, 0);
					rightBar.layout(0, height, width, height + paddingVertical + 2);
				} else {
					int paddingHorizontal = ((height * previewWidth) / previewHeight - width) / 2;
					child.layout(-paddingHorizontal, 0, width + paddingHorizontal, height);
					
					leftBar.layout(-paddingHorizontal - 2, 0, 0, height);
					rightBar.layout(width, 0, width + paddingHorizontal + 2, height);
				}
			} else {
				child.layout(0, 0, width, height);
			}
		}
	}

	/**
	 * onMeasure
	 * Compensate Preview Width And Height by Orientation of the View 
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);

		if (supportedPreviewSizes != null) {
			// The view size is swapped when rotated before the closest preview size is chosen,
			// because sizes are in sensor orientation.
			int rotation = computeDisplayRotation();		
			int measureWidth = width, measureHeight = height;

			if (rotation == 90 || rotation == 270) {
				measureWidth = height;
				measureHeight = width;
			}
			
			previewSize = chooseOptimalPreviewSize(supportedPreviewSizes, measureWidth, measureHeight);
		}
	}

	/**
	 * get the PictureFormat used by picture taking
	 * @return PictureFormat
	 */ 
	public int getPictureFormat() {
		return parameters.getPictureFormat();
	}

	/**
	 * Getter for Attribute: pre-defined PreviewFrameRate 
	 * @see android.hardware.Camera.Parameters#getPreviewFrameRate	
	 */ 
	public int getPreviewFrameRate() {
		return parameters.getPreviewFrameRate();
	}
	/**
	 * Getter for Attribute: pre-defined SceneMode 
	 * @see android.hardware.Camera.Parameters#getSceneMode	
	 */ 
	public String getSceneMode() {
		return parameters.getSceneMode();
	}

	/**
	 * OnSurfaceChanged Processing: Parameter setting for Preview View Setting of the Changed Camera Object
	 */ 
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (camera != null) {
			parameters = camera.getParameters();

			// The parameters are only rebuilt when the chosen preview size changed; onMeasure must
			// have set previewSize first.
			if (!parameters.getPreviewSize().equals(previewSize)) {
				camera.stopPreview();			
				resetRotation();

				int displayRotation = computeDisplayRotation();
				
				camera.setDisplayOrientation(displayRotation);
				
				parameters.setPreviewSize(previewSize.width, previewSize.height);
				parameters.setPictureFormat(ImageFormat.JPEG);
				applyPictureSize(parameters);
				/**
				 * Compensate preview view's layout Arrangement 
				 */
				requestLayout();
				camera.setParameters(parameters);
			}
			
			// The preview is restarted on every surface change.
			startPreview();
				
		}
	}

	/**
	 * Open the camera and attach it to the created surface
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The camera is opened with the id already set; while it is still -1, Camera.open gets -1.
		openCamera(cameraId);
		try {
			holder.addCallback(this);
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			if (camera != null) {
				camera.setPreviewDisplay(holder);
			}
		} catch (Exception e) {
			e.printStackTrace();
			momlContext.setError("camera.preview", "can't open camera preview", "");
			releaseCamera();
		}

		/**
		 * waiting to apply the layout informations
		 * layout of the camera view must be ready
		 */
		momlContext.mainUIHandler.postDelayed(new UpdateRunnable(this), 500);
	}
	/** 
	 * when switching from preview to background mode, release handling method
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Camera is freed whenever the surface goes away; surfaceCreated opens it again.
		releaseCamera();
	}
}
