/*
 * Shows a swipeable image gallery whose image paths come from a data source, with an optional
 * strip of thumbnails along the bottom. setMOMLAttribute reads the attributes, resolves one path
 * per data-source node into imagePaths, and creates the preview view and the base gallery.
 * onInitialUpdate then adds those views, requests images around the start index, builds the
 * thumbnail cells and calls setIndex. Image requests go to imgCache under keys ("gallery_<i>",
 * plain "<i>" for thumbnails, "gallery_prev"), and updateImage routes each incoming drawable by
 * that key into the drawables array it shares with the base gallery. nextPhoto and prevPhoto move
 * a loaded window along with currentIndex, and static accessors expose the private state to
 * listener classes in another package.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.core.framework.GalleryBackgroundResetListener;
import org.fenmevex.moml.core.framework.GalleryClickListener;
import org.fenmevex.moml.core.framework.GalleryFlipEndListener;
import org.fenmevex.moml.core.framework.GalleryItemImageView;
import org.fenmevex.moml.core.framework.GalleryThumbClickListener;
import org.fenmevex.moml.core.framework.GalleryTouchListener;
import org.fenmevex.moml.core.framework.ImageLoader;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.datasource.XpathManager;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.util.MOMLColor;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIGallery extends AttributedFrameLayout {

	/**
	 * Lazily built descriptor of the "GALLERY" component and its index and scaleType properties,
	 * shared by every instance.
	 */
	public static ObjectApiInfo objApiInfo;
	/**
	 * Creates the descriptor on the first call, chained to the superclass's info, and returns that
	 * same object on later calls.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo==null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("GALLERY", "1.1.2.dev", "1.0.0", "", MOMLUIGallery.class.getSuperclass());
			objApiInfo.registerProperty("index", null, "1.0.0.dev", "1.0.0", "");
			objApiInfo.registerProperty("scaleType", null, "1.1.2.dev", "1.1.2", "");
		}
		return objApiInfo;
	}

	public final static String GALLERY_PREV_IMG = "gallery_prev";
	/**
	 * Key prefix for main images; updateImage depends on it being exactly 8 characters long.
	 */
	public final static String GALLERY_IMG = "gallery_";
	/**
	 * State flags passed with each cache request: HIDE when an image far from the current index is
	 * released, SHOW when one is requested for display.
	 */
	public final static String IMG_CACHE_HIDE = "HIDE";
	public final static String IMG_CACHE_SHOW = "SHOW";
	
	private MOMLUIBaseGallery baseGallery;
	/**
	 * Parallel to drawables and sized to the data-source node count; both stay null when no data
	 * source is set, and a null drawable slot means not loaded yet or released.
	 */
	private String[] imagePaths;
	private Drawable[] drawables;
	
	private LinearLayout thumbnailContainer;
	private HorizontalScrollView scrollView;
	/**
	 * Only "thumbnail" has an effect here, enabling the thumbnail strip; null or empty values
	 * become "none".
	 */
	private String previewStyle = "none";
	private int currentIndex = 0;
	/**
	 * Created in setMOMLAttribute; it receives the "gallery_prev" drawable and is faded out by
	 * slideToIndex, so it must exist before any slide.
	 */
	private ImageView prevPreview = null;

	private boolean updateEnabled = true;

	private View.OnClickListener clickListener = new GalleryClickListener(this);

	private AnimationSet inAnimation;
	private AnimationSet outAnimation;

	private Animation.AnimationListener animationListener = new GalleryFlipEndListener(this);

	public final static String ATTR_dotBgColor = "dotBgColor";
	public final static String ATTR_dotBgColor_gray = "#888888";
	public final static String ATTR_scaleType = "scaleType";
	public final static String ATTR_scaleType_fit = "fit";
	public final static String ATTR_scaleType_fitTop  = "fitTop"; 
	public final static String ATTR_scaleType_fill  = "fill"; 

	@Override
	protected final String getDefaultAttrValue(String attrName) {
		if (attrName.equals(ATTR_scaleType)) {
			return ATTR_scaleType_fit;
		} else if (attrName.equals(ATTR_dotBgColor)) {
			return ATTR_dotBgColor_gray;
		}
		return super.getDefaultAttrValue(attrName);
	}
	
	// Load images around index : +-2
	private void loadImages(int index, int width, int height) {
		// Requests indices index-2 through index+2, skipping any outside the array: index 5 loads
		// 3..7, and index 0 loads only 0..2. Nothing happens while drawables is null.
		for (int i=index-2; i<index+3; i++) {
			if ((drawables != null) && (i <= drawables.length-1) && (i >= 0)) {
				//storage 내 이미지인 경우
				if (imagePaths[i].startsWith("storage:")) {
					// The converted path is written back into the array, so each storage path is
					// converted only once.
					imagePaths[i] = getMomlContext().getResFileManager().convertStoragePathToAbolutePath(imagePaths[i]);
				}
				// The key "gallery_" + i lets updateImage put the result into slot i.
				imgCache.load(getMomlContext(), imagePaths[i], GALLERY_IMG+i, width, height, IMG_CACHE_SHOW);
			}
		}
	}
	
	// Fade-in animation for the gallery
	private AnimationSet showAnimation = null;
	private TranslateAnimation showTranslate = null;
	private AlphaAnimation showAlpha = null;
	/**
	 * Builds one reusable set on the first call. The translate from 0 to 0 moves nothing, so the
	 * visible effect is a 700 ms fade-in; fillAfter keeps the final state, and the reset listener
	 * runs when it ends.
	 */
	private AnimationSet buildShowAnimation() {
		if (showAnimation == null) {
			showAnimation = new AnimationSet(true);
			showAnimation.setFillAfter(true);
			showAnimation.setAnimationListener(new GalleryBackgroundResetListener(this));
		}
		if (showTranslate == null) {
			showTranslate = new TranslateAnimation(0, 0, 0, 0);
			showTranslate.setDuration(700);
			showAnimation.addAnimation(showTranslate);
		}
		if (showAlpha == null) {
			showAlpha = new AlphaAnimation(0, 1);
			showAlpha.setDuration(700);
			showAnimation.addAnimation(showAlpha);
		}
		return showAnimation;
	}
	
	private AnimationSet hideAnimation;
	private TranslateAnimation hideTranslate;
	private AlphaAnimation hideAlpha;
	/**
	 * Same shape as the show animation but fades from opaque to transparent, with no listener
	 * attached.
	 */
	private AnimationSet buildHideAnimation() {
		if (hideAnimation == null) {
			hideAnimation = new AnimationSet(true);
			hideAnimation.setFillAfter(true);
		}
		if (hideTranslate == null) {
			hideTranslate = new TranslateAnimation(0, 0, 0, 0);
			hideTranslate.setDuration(700);
			hideAnimation.addAnimation(hideTranslate);
		}
		if (hideAlpha == null) {
			hideAlpha = new AlphaAnimation(1, 0);
			hideAlpha.setDuration(700);
			hideAnimation.addAnimation(hideAlpha);
		}
		return hideAnimation;
	}
	
	/**
	 * Fades the target gallery in and the preview view out at the same time, then moves the base
	 * gallery to the target position.
	 */
	private void slideToIndex(MOMLUIBaseGallery targetBaseGallery, int targetPosition) {
		targetBaseGallery.startAnimation(buildShowAnimation());
		prevPreview.startAnimation(buildHideAnimation());
		targetBaseGallery.goPostiton(targetPosition);
	}
	
	public MOMLUIGallery(MOMLContext momlContext, MOMLUIFrameLayout parent, ComponentElement uiElement) {
		super(momlContext, parent, uiElement);
	}

	/**
	 * Static accessors for the listeners in core.framework.
	 */
	public static MOMLUIBaseGallery getBaseGallery(MOMLUIGallery g) {
		return g.baseGallery;
	}

	public static String[] getImagePaths(MOMLUIGallery g) {
		return g.imagePaths;
	}

	public static Drawable[] getDrawables(MOMLUIGallery g) {
		return g.drawables;
	}

	public static HorizontalScrollView getScrollView(MOMLUIGallery g) {
		return g.scrollView;
	}

	public static String getPreviewStyle(MOMLUIGallery g) {
		return g.previewStyle;
	}

	public static int getCurrentIndex(MOMLUIGallery g) {
		return g.currentIndex;
	}

	/**
	 * Only stores the value; unlike setIndex, it neither loads images nor moves the base gallery.
	 */
	public static void setCurrentIndex(MOMLUIGallery g, int index) {
		g.currentIndex = index;
	}

	public static ImageView getPrevPreview(MOMLUIGallery g) {
		return g.prevPreview;
	}

	public static boolean isUpdateEnabled(MOMLUIGallery g) {
		return g.updateEnabled;
	}

	public static void setUpdateEnabled(MOMLUIGallery g, boolean enabled) {
		g.updateEnabled = enabled;
	}

	public static AnimationSet getInAnimation(MOMLUIGallery g) {
		return g.inAnimation;
	}

	public static void setInAnimation(MOMLUIGallery g, AnimationSet animation) {
		g.inAnimation = animation;
	}

	public static AnimationSet getOutAnimation(MOMLUIGallery g) {
		return g.outAnimation;
	}

	public static void setOutAnimation(MOMLUIGallery g, AnimationSet animation) {
		g.outAnimation = animation;
	}

	public static Animation.AnimationListener getAnimationListener(MOMLUIGallery g) {
		return g.animationListener;
	}

	public static ImageLoader getImgCache(MOMLUIGallery g) {
		return g.imgCache;
	}

	public static void loadGalleryImages(MOMLUIGallery g, int index, int width, int height) {
		g.loadImages(index, width, height);
	}

	public static void slideGalleryToIndex(MOMLUIGallery g, MOMLUIBaseGallery base, int index) {
		g.slideToIndex(base, index);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// When the bounds change, the window is requested again at the new size (r - l by b - t).
		if (changed) {
			loadImages(currentIndex, r - l, b - t);
		}
	}

	public int getIndex(){
		// Reports the base gallery's index, not currentIndex; setIndex sets both together.
		return baseGallery.getIndex();
	}	

	public void setIndex(int index){
		currentIndex = index;
		// Image sizes come from the layout parameters rather than from a measured size.
		loadImages(index, getLayoutParams().width, getLayoutParams().height);
		baseGallery.setIndex(index);
	}

	@Override
	public void destroyView() {
		if (drawables != null) {
			// Each loaded slot is cleared and its pending request under the same key is cancelled
			// before the arrays are dropped and the superclass tears down.
			for (int i=0; i< drawables.length; i++) {
				if (drawables[i] != null) {
					drawables[i] = null;
					imgCache.cancel(GALLERY_IMG+i);
				}
			}
			drawables = null;
			imagePaths = null;
		}
	    super.destroyView(); 
	}

	public void setScaleType(String scaleType){
		baseGallery.setScaleType(scaleType);
	}
	
	@Override
	public void updateImage(String imagePath, Drawable dw, String _imgState) {
		
		super.updateImage(imagePath, dw, _imgState);

		// "gallery_prev" must be tested first: it also starts with "gallery_", and its suffix
		// would fail the integer parse below.
		if (imagePath.equals(GALLERY_PREV_IMG)) {
			prevPreview.setBackgroundDrawable(dw);
		} else if (imagePath.length() > 8 ) { // gallery_
			if (imagePath.substring(0, 8).equals(GALLERY_IMG) && drawables != null){  
				// For example, "gallery_12" yields 12. An out-of-range index leaves the array
				// unchanged, but the base gallery is still refreshed.
				int index = Integer.parseInt(imagePath.substring(8, imagePath.length()));
				if ((drawables.length-1 >= index) && (index >= 0)) {
					drawables[index] = dw;
				}
				if (baseGallery != null) {
					// The whole array is passed again so the base gallery sees the new slot; it is
					// redrawn only when isFlickingMoveControl is true.
					baseGallery.setDrawImg(drawables);
					if (baseGallery.isFlickingMoveControl()){
						baseGallery.invalidate();
					}
				}
			}
		} else {  // Thumbnail image, named by its index
			// Thumbnail keys are plain decimal indices, so "3" targets the fourth cell, whose
			// first child is the ImageView built in onInitialUpdate.
			if (previewStyle.equals("thumbnail")) {
				int reqIndex = Integer.parseInt(imagePath); 
				if (thumbnailContainer != null && thumbnailContainer.getChildCount() >= reqIndex) { // If size is OK
					LinearLayout thumbContainer = (LinearLayout)thumbnailContainer.getChildAt(reqIndex);
					ImageView preview = (ImageView)thumbContainer.getChildAt(0);
					if (preview != null) {
						preview.setBackgroundDrawable(dw);
					}
				}
			}
		}
	}
	// Call if click event occurred
	public void onClick(View v) {
		fireEvent("onClick");
	}
	
    /**
     * Does nothing at the last index. Otherwise it requests the image at +3 if its slot is empty,
     * releases the slot at -3, then advances and slides. For example, at index 4 of 10 images it
     * loads 7, releases 1 and moves to 5. drawables must not be null.
     */
    public void nextPhoto(){ 
    	if ( currentIndex == drawables.length-1 ) {
			return;
		} 
   	
    	// preload images after next to next photo (+3)	
    	if ((currentIndex+3 <= drawables.length-1) && (currentIndex+3 >= 0) && drawables[currentIndex+3] == null) { // 다음다음 이미지가 아직 로딩되지 않았다면 로딩한다.
    		imgCache.load(getMomlContext(), imagePaths[currentIndex+3], GALLERY_IMG+(currentIndex+3), getWidth(), getHeight(), IMG_CACHE_SHOW);
		}
    		
    	// Clear drawables Previous to pre Previous
    	if ((currentIndex-3 <= drawables.length-1) && (currentIndex-3 >= 0) && drawables[currentIndex-3] != null) { // 앞앞 이미지는 지워도 된다.
    		drawables[currentIndex-3] = null;
    		// Clearing the slot and sending a HIDE request for the same key moves the loaded
    		// window one step to the right.
    		imgCache.loadImage(imagePaths[currentIndex-3], GALLERY_IMG+(currentIndex-3), IMG_CACHE_HIDE);
		}

		currentIndex++;

		slideToIndex(baseGallery, currentIndex);
	}

	/**
	 * The mirror of nextPhoto: it does nothing at index 0. At index 5 it loads 2 if that slot is
	 * empty, releases 8 and moves to 4.
	 */
	public void prevPhoto(){
		if ( currentIndex == 0 ) {
			return;
		}

		// preload images before pre previous photo (-3) 
		if ((currentIndex-3 <= drawables.length-1) && (currentIndex-3 >= 0) && drawables[currentIndex-3] == null) { // 앞앞 이미지가 아직 로딩되지 않았다면 로딩한다.
			imgCache.load(getMomlContext(), imagePaths[currentIndex-3], GALLERY_IMG+(currentIndex-3), getWidth(), getHeight(), IMG_CACHE_SHOW);
		}
		// Clear drawables Next to next next
		if ((currentIndex+3 <= drawables.length-1) && (currentIndex+3 >= 0) && drawables[currentIndex+3] != null) { // 다음다음 이미지는 지워도 된다.
			drawables[currentIndex+3] = null;
			imgCache.loadImage(imagePaths[currentIndex+3], GALLERY_IMG+(currentIndex+3), IMG_CACHE_HIDE);
		}

		currentIndex--;
		
		slideToIndex(baseGallery, currentIndex);
	}
	
	/**
	 * Clears a new ARGB_8888 bitmap of the same size to transparent and paints an opaque rectangle
	 * with 10 px rounded corners. With SRC_IN, the source bitmap is then drawn only where that
	 * shape is, so the corners stay transparent. The input bitmap is only read.
	 */
	public Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = 10;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
	
	public Bitmap getBitmap(Drawable d){
		// Renders the drawable scaled into a fixed 59 by 73 bitmap; setBounds changes the
		// drawable's own bounds as a side effect.
		Bitmap bitmap = Bitmap.createBitmap(59, 73, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bitmap); 
	    d.setBounds(0, 0, 59, 73);
	    d.draw(canvas);
	    return bitmap;
	}

	@Override
	public final void onInitialUpdate() {
		// Depends on setMOMLAttribute having created prevPreview and baseGallery. prevPreview is
		// added first, so the FrameLayout draws baseGallery above it.
		super.onInitialUpdate();

		addView(prevPreview);
		addView(baseGallery);

		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		
		String strIndex = getAttrValue("index");
		if (MOMLMisc.isNotEmpty(strIndex)) { 
			currentIndex = Integer.parseInt(strIndex);
		}
		loadImages(currentIndex, layoutParams.width, layoutParams.height);
		
		
		// Gallery 미리보기 style 이 썸네일이면 미리뷰 이미지 Frame 사용 (TAB 형식으로)
		if (previewStyle.equals("thumbnail")){

			// The strip is 25% of the gallery height and each cell is a fifth of the width. For
			// 480 by 800 this gives frameSize 200 and cellSize 96. Padding is 4, doubled to 8, so
			// thumbnails are 88 wide; imgPadding is 10, doubled to 20, so they are 180 tall.
			int frameSize = layoutParams.height * 25 / 100;
			int cellSize = layoutParams.width / 5;
			
			FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, (int) frameSize);
			frameLayoutParams.gravity = Gravity.BOTTOM;
			
			LinearLayout.LayoutParams thumbnailContainerLayoutParams =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			thumbnailContainerLayoutParams.gravity = Gravity.BOTTOM;

			scrollView  = new HorizontalScrollView(getContext());
			scrollView.setLayoutParams(frameLayoutParams);

			thumbnailContainer = new LinearLayout(getContext());
			thumbnailContainer.setLayoutParams(thumbnailContainerLayoutParams);
			
			int padding = cellSize * 5 / 100;
			padding <<= 1;  // Padding of thumbnail container on both left and right sides

			int imgPadding = frameSize * 5 / 100;
			imgPadding <<= 1;
			
			// Create a thumbnail cell for each image
			if (imagePaths != null) {
				for (int i=0; i<imagePaths.length; i++) {
					LinearLayout.LayoutParams tabLinearLayoutParams = new LinearLayout.LayoutParams(cellSize, (int) frameSize);
					LinearLayout tabLinearLayout = new LinearLayout(getContext());
					tabLinearLayout.setLayoutParams(tabLinearLayoutParams);
					tabLinearLayout.setBackgroundColor(Color.parseColor("#aa787878"));
					
					LinearLayout.LayoutParams thumbnailLayoutParams = new LinearLayout.LayoutParams(cellSize-padding, (int) frameSize-imgPadding);
					thumbnailLayoutParams.gravity = Gravity.CENTER;
					
					ImageView thumbnailImg = new ImageView(getContext());
					thumbnailImg.setLayoutParams(thumbnailLayoutParams);
					// The tag stores the image index on the thumbnail view itself.
					thumbnailImg.setTag(i);
					thumbnailImg.setOnClickListener(new GalleryThumbClickListener(this));					
					
					tabLinearLayout.addView(thumbnailImg);
					thumbnailContainer.addView(tabLinearLayout);
				}
			}

			// Load thumbnail images
			if (imagePaths != null && imagePaths.length != 0 && previewStyle.equals("thumbnail")) {
				int i = 0;
				String uri = "";
				for (i=0; i<imagePaths.length; i++) {
					uri = imagePaths[i];
					// The key is just String.valueOf(i), which updateImage's last branch parses to
					// find the cell.
					imgCache.load(getMomlContext(), uri, String.valueOf(i), cellSize-padding, frameSize-imgPadding, IMG_CACHE_SHOW);
				}
				// The scroll view is attached only when at least one image exists, and the base
				// gallery is given it along with cellSize as the scroll step.
				scrollView.addView(thumbnailContainer);
				baseGallery.setScroll(scrollView);
				baseGallery.setScrollMoveWidth(cellSize);
				addView(scrollView);
			}
		}
		// Runs last so the base gallery is positioned after all views exist; it also requests the
		// window around the start index again.
		setIndex(currentIndex);
	}

	@Override
	protected void setMOMLAttribute() {
		// The preview view and the base gallery are created only on the first call. previewStyle
		// and the dot color reach the base gallery only at its creation, and later calls reuse it.
		super.setMOMLAttribute();
		// Get preview style
		previewStyle = getAttrValue("previewStyle");

		if (prevPreview == null) {
			prevPreview = new GalleryItemImageView(this, getContext());
		}

		if (previewStyle == null || previewStyle.equals("")) {
			previewStyle = "none";
		}

		String dotBgColor = parseLayoutAttrScript(ATTR_dotBgColor);
		if (dotBgColor==null || dotBgColor.equals("")) {
			dotBgColor = ATTR_dotBgColor_gray;
		}
		int dotBgColorInt = MOMLColor.parseColor(dotBgColor);
		
		String dSrcVal = getAttrValue("dataSource");
		setDataSource(new CallContext(this), dSrcVal);
		
		if (baseGallery == null) {
			baseGallery = new MOMLUIBaseGallery(this, previewStyle, imgCache, dotBgColorInt);
		}
		
		// Must follow the creation of baseGallery, because setScaleType delegates to it.
		setScaleType(parseLayoutAttrScript(ATTR_scaleType));
		
		XpathManager _xpathManager = new XpathManager(); 
		if (dataSourceId != null) {
		 // For each node i, xpathSaveDataSource selects node i, and the same imagePath expression
		 // is then evaluated against it, giving one path per node. Storage paths become absolute;
		 // other paths are resolved against the element's relative path. Both arrays are
		 // reallocated, so earlier drawables are dropped.
		 int length = DataSourceManager.getDataSourceNodeSize(getMomlContext().getId(), this.dataSourceId);
		 imagePaths = new String[length];
		 drawables = new Drawable[length];

		 for(int i=0; i<length; i++) {
			 _xpathManager.xpathSaveDataSource(getMomlContext().getId(), dataSourceId, i);

			 String imageSourceValue = getAttrValue("imagePath");
			 imageSourceValue = _xpathManager.xpathEvaluate(getMomlContext().getId(), imageSourceValue);

			 if (imageSourceValue.startsWith("storage:")) {
				 imagePaths[i] = getMomlContext().getResFileManager().convertStoragePathToAbolutePath(imageSourceValue);
			 } else {
				 imagePaths[i] = MOMLMisc.resolveUrl(uiElement.getRelativePath(), imageSourceValue);
			 }
		 }
		 baseGallery.setImgPath(imagePaths);
		 baseGallery.setDrawImg(drawables);
		}

		// Click and touch handling is attached only when a data source supplied paths.
		if (imagePaths != null) {
			baseGallery.setOnClickListener(clickListener);
			baseGallery.setOnTouchListener(new GalleryTouchListener(this));
		}
	}
}
