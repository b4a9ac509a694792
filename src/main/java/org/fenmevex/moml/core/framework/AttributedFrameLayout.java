/*
 * Base MOML window control built on a frame layout. getAttrValue resolves each attribute through
 * layers: values set by script, a cache of script-evaluated layout values, an optional themed
 * snapshot, the layout attributes, the theme, and then subclass defaults. setMOMLAttribute applies
 * those values to layout, padding, images, alignment, visibility and enablement. The four state
 * images are loaded through imgCache, and the results come back through preUpdateImage and
 * postUpdateImage. Visibility changes travel down the child tree through preVisibility, which
 * fires onShow and onHide. The functionCallType bit flags tell setAttrValue and isUpdateNeedAttr
 * whether a call comes from script, from layout or from a reused layout.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.EventObject;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLScriptManager;
import org.fenmevex.moml.framework.pub.core.MOMLUIObjectHandler;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.datasource.XpathManager;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.pub.util.MOMLColor;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * Subclasses supply defaults through getDefaultAttrValue, addTextAlignDefault and setTargetId,
 * which here return null, return the input unchanged and do nothing.
 */
public abstract class AttributedFrameLayout extends MOMLUIFrameLayout {
	
	/**
	 * These are bit flags ORed into functionCallType (SCRIPT 1, LAYOUT 2, LAYOUT_REUSE 4,
	 * LAYOUT_REUSE_RELOADING 8), so several can be set at once.
	 */
	public final static int FUNCTION_CALLTYPE_SCRIPT = 1;
	public final static int FUNCTION_CALLTYPE_LAYOUT = 1 << 1;
	public final static int FUNCTION_CALLTYPE_LAYOUT_REUSE = 1 << 2;
	public final static int FUNCTION_CALLTYPE_LAYOUT_REUSE_RELOADING = 1 << 3;
	
	private static String logTag = "MOMLControl";
	/**
	 * Shared by all instances; nextId hands out 0, 1, 2 and so on, and _setDataSourceInternal
	 * turns each number into a data source id.
	 */
	private static int idCounter = 0;
	/**
	 * Built once by getObjectApiInfo on first use and then shared by every instance.
	 */
	public static ObjectApiInfo objApiInfo = null;
	
	public View ctrlView = null;
	private View imgView = null;
	
	public Drawable defaultDw = null;
	public Drawable pressedDw = null;
	public Drawable checkedDw = null;
	public Drawable pressedCheckedDw = null;
	
	private String loadingImgPath = null;
	private String defaultImgPath = null;
	private String pressedImgPath = null;
	private String checkedImgPath = null;
	private String pressedCheckedImgPath = null;
	
	private boolean loading = false;
	public boolean scrollable = false;
	boolean clickListenerSet = false;

	public String dataSourceId = null;
	/**
	 * The element's layout attributes as handed to setLayoutAttrs; they are read after user values
	 * and cached values.
	 */
	private HashMap layoutAttrs;
	/**
	 * Exists only when ConfigFlags.transitionsEnabled; it holds theme values overlaid by layout
	 * values, plus answers memoized by getAttrValue, with "_n_ull" recording a lookup that found
	 * nothing.
	 */
	private HashMap themedAttrs;
	/**
	 * Values written by setAttrValue; getAttrValue and parseLayoutAttrScript consult this map
	 * first, so an entry here overrides everything else.
	 */
	private HashMap userAttrs = new HashMap();
	/**
	 * Script-evaluated layout values, so parseLayoutAttrScript evaluates an attribute once; it
	 * points at the map in layoutCacheMap that belongs to the current layoutAttrs.
	 */
	private HashMap layoutCacheAttrs;	

	private ImageTarget imageCallback = new ImageTarget(this);
	/**
	 * Image loads are requested, cancelled and hidden by attribute name ("defaultImg",
	 * "loadingImg" and so on), so one request per attribute is tracked.
	 */
	public ImageLoader imgCache = new ImageLoader().setTarget(imageCallback);

	private EventObject eventObject;
	/**
	 * Cleared on the first show reported by preVisibility, which is the one time
	 * addPopupEffectTarget runs for this control.
	 */
	private boolean firstShow = true;
	private int functionCallType;

	/**
	 * Keeps one evaluated-value cache per layout attribute map; HashMap compares keys by content,
	 * so equal attribute maps share a cache.
	 */
	private HashMap layoutCacheMap = new HashMap();
	private LinearLayout loadingLayout = null;
	private ProgressBar progressBar = null;
	MOMLGestureListener helper;
	/**
	 * The last visibility triple passed to preVisibility. The starting value -1 counts as not
	 * visible, so the first all-VISIBLE call counts as a show.
	 */
	private int visibilityFirst = -1;
	private int visibilitySecond = -1;
	private int visibilityThird = -1;
	/**
	 * The control's own enabled setting, separate from Android's enabled state;
	 * setEnabledRecursive reads it to force this control's subtree disabled.
	 */
	private boolean enabledFlag = true;

	//ポップアップするエフェクトが付いたコンテナ要素リスト
	public static ArrayList popupEffectTargets = new ArrayList();
	
	/**
	 * Post-increment, so the first call returns 0.
	 */
	private static int nextId() {
        return idCounter++;
	}
	
	/**
	 * Splits on "|" and ORs the Gravity bits of the known tokens, which are case-sensitive;
	 * unknown tokens add nothing. "left|vCenter" gives LEFT | CENTER_VERTICAL, and an empty string
	 * gives 0.
	 */
	private int parseAlign(String sAlign){
		int gravity = 0;

		sAlign = addTextAlignDefault(sAlign);
		
		StringTokenizer st = new StringTokenizer(sAlign,"|");
		while(st.hasMoreTokens()){
			String token = st.nextToken();
			if (token.equals("left")){
				gravity |= Gravity.LEFT;
			} else if (token.equals("right")){
				gravity |= Gravity.RIGHT;
			} else if (token.equals("top")){
				gravity |= Gravity.TOP;
			} else if (token.equals("bottom")){
				gravity |= Gravity.BOTTOM;
			} else if (token.equals("center")){
				gravity |= Gravity.CENTER;
			} else if (token.equals("vCenter")){
				gravity |= Gravity.CENTER_VERTICAL;
			} else if (token.equals("hCenter")){
				gravity |= Gravity.CENTER_HORIZONTAL;
			}
		}
		return gravity;
	}
	
	/**
	 * For a show, children are told about the new state and "visible" is stored before the effect
	 * starts; for a hide, this method does neither itself and hands the rest to the
	 * VisibilityTransition callback.
	 */
	private void applyVisibility(int visibility, String sVisibility) {
		final String visibleValue = sVisibility;
		final boolean showing = (visibility==View.VISIBLE)?true:false;
		final int vis = visibility;
		final AttributedFrameLayout ctrl = this;
		if (visibility==View.VISIBLE){
			//表示の場合
			setPreVisibility(ctrl, vis, vis, vis);
			setAttrValue("visible", visibleValue);
		}

		// While registered, setMomlVisibility ignores new requests for this control.
		AnimationUtils2.register(ctrl);
		AnimationCallback callback = new VisibilityTransition(ctrl).prepare(visibility, visibleValue, showing);
		String effectAttr = null;
		// Only the exact string "visible" picks showEffect; setMomlVisibility has already turned
		// "1" and "true" into "visible".
		if ("visible".equals(sVisibility)){
			effectAttr = "showEffect";
		} else {
			effectAttr = "hideEffect";
		}
		// With no effect configured, checkAndApplyViewEffect calls the callback's onStart straight
		// away.
		checkAndApplyViewEffect(effectAttr, callback);
	}
	
	/**
	 * A disabled AttributedFrameLayout forces everything below it to disabled, even when the caller
	 * asked for enabled.
	 */
	private static void setEnabledRecursive(Object view, boolean enabled){
		// もし子AttrFrameLayoutのenabledがfalseだったらそれ以下にも伝播する
		if (view instanceof AttributedFrameLayout &&
				((AttributedFrameLayout) view).enabledFlag == false)
			enabled = false;
		
		// Non-View objects, such as a ViewParent that is not a View, are ignored.
		if (view instanceof View){
			View v = (View)view;
			
			// Descent stops at a view that already has the wanted state, so its children are left
			// as they are.
			if (enabled == v.isEnabled())
				return;
			
			v.setEnabled(enabled);

			// Only view groups recurse; each child gets the possibly forced value, so one disabled
			// control disables everything below it.
			if (view instanceof ViewGroup){
				ViewGroup vgroup = (ViewGroup)view;

				int count = vgroup.getChildCount();
				for (int i = 0; i < count; i++){
					View child = vgroup.getChildAt(i);
					setEnabledRecursive(child, enabled);
				}
			}
		}
	}
	
	/**
	 * Forwards the visibility triple to each child. Each child receives its own getVisibility() as
	 * the third value, through notifyChildPreVisibility.
	 */
	private void propagatePreVisibility(AttributedFrameLayout source, int visibility,
			int visibilitySecond, int visibilityThird) {
		// Controls below the source fold an INVISIBLE second or third value into the second slot.
		// For example, a visible grandchild under an invisible child receives INVISIBLE as its
		// second value and counts as hidden.
		if (source != this && (visibilitySecond == View.INVISIBLE || visibilityThird == View.INVISIBLE)) {
			// source以外はINVISIBLEの連鎖を継承する
			visibilitySecond = View.INVISIBLE;
		}

		int i, childNum = childViews.size();
		for (i = 0; i < childNum; i++) {
			notifyChildPreVisibility(i, source, visibility, visibilitySecond);
		}
	}
	
	/**
	 * Walks up the parents and returns false at the first disabled View. Reaching a parent that is
	 * not a View, or no parent at all, gives true.
	 */
	private static boolean isEffectivelyEnabled(Object view){
		if (view instanceof View){
			if (((View)view).isEnabled() == false) return false;
			else {
				ViewParent parent = ((View)view).getParent();
				if (parent != null)
					return isEffectivelyEnabled(parent);
			}
			return true;
		}
		return true;
	}
	private String resolveDataPath(String src){
		String res = uiElement.getRelativePath();
		if(src.contains("xpath")){
			MOMLUIContainer parent = getParentContainer();
			String dataUrl = parent.uiElement.getAttrValue("dataSource");
			if(dataUrl != null){
				int pos=dataUrl.indexOf("http://");
				if(pos>=0){
					res = MOMLMisc.getParentDir(dataUrl.substring(pos));
				}
			}
		}
		return res;
	}
	/**
	 * Writes layoutValues back into the "layout" attribute as comma-separated text: four values
	 * for the RELATIVE algorithm (for example "10,20,100,50") and two otherwise. It goes through
	 * setAttrValue, so a pure layout pass does not store it.
	 */
	private void updateLayoutAttr(){
		String sLayout;
		if (getRealLayoutType().equals(LayoutAlgorithm.algorithmNames[LayoutType.RELATIVE.ordinal()])) {
			sLayout = String.format("%s,%s,%s,%s",layoutValues[0],
					layoutValues[1],layoutValues[2],layoutValues[3]);
		} else {
			sLayout = String.format("%s,%s",layoutValues[0],layoutValues[1]);
		}
		setAttrValue("layout", sLayout);	
	}
	
	/**
	 * Only a visible control with a non-empty showEffect is queued.
	 */
	private static void addPopupEffectTarget(AttributedFrameLayout attrFrameLayout){
		if (attrFrameLayout.getVisibility() != View.VISIBLE){
			return;
		}

		String showEffect = attrFrameLayout.getAttrValue("showEffect");
		if (showEffect != null && showEffect.length() != 0) {
			if (popupEffectTargets != null) {
				popupEffectTargets.add(attrFrameLayout);
			}
		}
	}
	
	/**
	 * Clears only the drawables and the recorded paths; destroyView clears the loader right after
	 * calling this.
	 */
	private void resetImages(){
		defaultDw = null;
		pressedDw = null;
		checkedDw = null;
		pressedCheckedDw = null;
	
		loadingImgPath = null;
		defaultImgPath = null;
		pressedImgPath = null;
		checkedImgPath = null;
		pressedCheckedImgPath = null;
	}
	
	private void loadImageByAttr(String attr){
		int width = this.getLayoutParams().width;
		int height = this.getLayoutParams().height;
		// Loads only once the layout params give a positive size, because the loader is asked for
		// an image of that width and height; MATCH_PARENT and WRAP_CONTENT are negative, so they
		// skip the load.
		if(width>0&&height>0){
			String img = getAttrValue(attr);
			if (MOMLMisc.isNotEmpty(img)) {
				String absRes = getResPath(img);

				absRes = 
					getMomlContext().getResFileManager().calculateResPath(
						absRes);
				// When calculateResPath yields null, nothing is loaded and the loading indicator
				// does not start.
				if (absRes == null) {
					return;
				}

				// The loading indicator starts only for a defaultImg different from the last one
				// shown, and not during a reuse-reloading pass, so reapplying the same image does
				// not flash the indicator.
				if (attr.equals("defaultImg") &&
						!absRes.equals(this.defaultImgPath) &&
						(getFunctionCallType() & FUNCTION_CALLTYPE_LAYOUT_REUSE_RELOADING) == 0) {
					startLoading();
				}

				imgCache.load(getMomlContext(), absRes, attr, width, height, "SHOW");
			}
		}
	}
	
	/**
	 * The control starts from the state of its parent chain, so inside a disabled ancestor it ends
	 * up disabled; its own false enabledFlag also forces disabled inside setEnabledRecursive.
	 */
	private static void refreshEnabledState(AttributedFrameLayout attrFrameLayout){
		setEnabledRecursive(attrFrameLayout, isEffectivelyEnabled(attrFrameLayout.getParent()));
	}

	/**
	 * Adds a spinner only when loadingEffect mentions "progressBar", and creates it once; a later
	 * call reuses it until removeLoadingLayout drops it.
	 */
	private void showLoadingProgress() {
		String loadingEffectAttr = getAttrValue("loadingEffect");
		if (loadingEffectAttr != null && loadingEffectAttr.contains("progressBar")) {
			ensureLoadingLayout();
			if (progressBar == null) {
				progressBar = new ProgressBar(getWindowContext());

				ViewGroup.LayoutParams thisLp = getLayoutParams();
				// The bar is square at half the shorter side: a 200x120 control gets a 60x60 bar.
				int progSize = thisLp.width > thisLp.height ? thisLp.height : thisLp.width;
				progressBar.setLayoutParams(new FrameLayout.LayoutParams(progSize / 2, progSize / 2));
				progressBar.setBackgroundColor(Color.TRANSPARENT);
				loadingLayout.addView(progressBar);
			}
		}
	}

	/**
	 * Fades the image view from transparent to opaque over 700 ms; a null control is ignored.
	 */
	public static void displayWithFaidInEffect(AttributedFrameLayout attrFrameLayout) {
		if (attrFrameLayout == null) {
			return;
		}

		AnimationSet animationSet = new AnimationSet(true);
		int duration = 700;
		animationSet.setInterpolator(new AccelerateDecelerateInterpolator());

		Animation fadeIn = new AlphaAnimation(0f, 1f);
		fadeIn.setDuration(duration);
		animationSet.addAnimation(fadeIn);

		View imageView = attrFrameLayout.getImgView();
		// setAnimation attaches the fade without starting it, so it runs from the next frame the
		// view draws.
		imageView.setAnimation(animationSet);
	}

	private void loadLoadingImage() {
		String loadingImg = getAttrValue("loadingImg");
		if (loadingImg == null || loadingImg.length() == 0) {
			return;
		}
		// The overlay must exist before the image arrives, because preUpdateImage puts the loading
		// image on its background only when loadingLayout is set.
		ensureLoadingLayout();
		loadImageByAttr("loadingImg");
	}

	/**
	 * The loading flag is what postUpdateImage checks before fading in the arriving default image.
	 */
	private void startLoading() {
		loading = true;
		loadLoadingImage();
		showLoadingProgress();
	}

	private void stopLoading() {
		loading = false;

		removeLoadingLayout();
	}
	
	/**
	 * Registers the script-visible names once. img is registered against defaultImg, fullPathId
	 * and fullId both go to getFullId, fireEvent maps to momlFireEvent and enabled to MomlEnabled.
	 */
	public static ObjectApiInfo getObjectApiInfo(){
		if(objApiInfo == null){
			objApiInfo = ObjectApiInfo.createObjectApiInfo(
					"WINDOW", "1.1.7", "1.0.0", "", AttributedFrameLayout.class.getSuperclass());
			objApiInfo.registerMethod("fullPathId", "getFullId", 0, "1.0.7", "1.0.7", "1.1.2");
			objApiInfo.registerMethod("fullId", "getFullId", 0, "1.0.7", "1.0.7", "");
			objApiInfo.registerProperty("img", "defaultImg", "1.1.7", "1.1.7", "");
			objApiInfo.registerProperty("defaultImg", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("pressedImg", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("checkedImg", null, "1.0.0.hidden", "1.0.0", "");
			objApiInfo.registerProperty("pressedCheckedImg", null, "1.0.0.hidden", "1.0.0", "");
			objApiInfo.registerProperty("dataSource", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("dataList", null, "1.0.0", "1.0.0", "");

			objApiInfo.registerMethod("addEventListener", null, true, 2, "1.0.7", "1.0.7", "");
			objApiInfo.registerMethod("removeEventListener", null, true, 2, "1.0.7", "1.0.7", "");
			objApiInfo.registerMethod("fireEvent", "momlFireEvent", -1, "1.1.7", "1.1.7", "");

			objApiInfo.registerProperty("enabled", "MomlEnabled", "1.1.0", "1.1.0", "");

			objApiInfo.registerMethod("documentUrl", "getDocumentUrl", 0, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("runScript", "runScript", 1, "1.1.5", "1.1.5", "");
		}
		return objApiInfo;
	}

	/**
	 * Created once and centred over the whole control.
	 */
	private void ensureLoadingLayout() {
		if (loadingLayout == null) {
			loadingLayout = new LinearLayout(getWindowContext());

			loadingLayout.setOrientation(LinearLayout.HORIZONTAL);
			loadingLayout.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			loadingLayout.setGravity(Gravity.CENTER);
			loadingLayout.setBackgroundColor(Color.TRANSPARENT);
			// Added last so it draws above the image view, which getImgView puts at index 0.
			getBaseGroupView().addView(loadingLayout, getBaseGroupView().getChildCount());

			new StringBuilder().append("+id : ").append(id);
		}
	}

	/**
	 * Removes the loading overlay only once a default drawable has arrived.
	 */
	private void refreshDefaultImage() {
		if(loadingLayout!=null&&defaultDw!=null){
			stopLoading();

			// A recorded loading-image path means its request was made, so that request is
			// cancelled with the overlay gone.
			if (MOMLMisc.isNotEmpty(loadingImgPath)) {
				imgCache.cancel("loadingImg");
			}
		}
	}

	private void removeProgressBar() {
		if(progressBar!=null){
			loadingLayout.removeView(progressBar);
			progressBar = null;
		}
	}

	/**
	 * The view is removed from the group first; then the progress bar reference is dropped, so a
	 * later ensureLoadingLayout builds both again.
	 */
	private void removeLoadingLayout() {
		if (loadingLayout != null) {
			getBaseGroupView().removeView(loadingLayout);

			removeProgressBar();
			loadingLayout = null;
		}
	}

	/**
	 * Hands the recorded paths back to the loader in HIDE mode; an image that never finished
	 * loading has no path and is skipped.
	 */
	private void hideImages() {
		if (defaultImgPath != null)
			imgCache.loadImage(defaultImgPath, "defaultImg", "HIDE");
		if (pressedImgPath != null)
			imgCache.loadImage(pressedImgPath, "pressedImg", "HIDE");
		if (checkedImgPath != null)
			imgCache.loadImage(checkedImgPath, "checkedImg", "HIDE");
		if (pressedCheckedImgPath != null)
			imgCache.loadImage(pressedCheckedImgPath, "pressedCheckedImg", "HIDE");
	}

	/**
	 * Unregisters from DataSourceManager under this context's id; with no registered source
	 * nothing happens.
	 */
	private void releaseDataSource() {
		if (dataSourceId != null) {
			DataSourceManager.removeDataSource(getMomlContext().getId(), dataSourceId);
		}
	}
	
	/**
	 * An element without an id gets one generated by the context from the element name. The
	 * EventObject is bound to that final id, so listeners follow it.
	 */
	public AttributedFrameLayout(MOMLContext momlContext, MOMLUIFrameLayout parent, ComponentElement element) {
		super(momlContext, parent, element);
		helper = new MOMLGestureListener(this, (byte) 0);
		String momlCtrlId = element.getAttrValue("id");	
		if(MOMLMisc.isEmpty(momlCtrlId)){
			momlCtrlId = momlContext.getGeneratedId(element.getName());
		}
		setId(momlCtrlId);
		eventObject = new EventObject(momlContext, id);
	}
	
	/**
	 * This constructor leaves helper and eventObject null; the event methods check eventObject
	 * before using it.
	 */
	public AttributedFrameLayout(MOMLContext momlContext) {
		super(momlContext);
	}
	
	public static void setDrawableImg(String img, View view) {
	}
	
	/**
	 * Any earlier registration is dropped first, so passing an empty source only unregisters.
	 */
	protected void _setDataSourceInternal(CallContext context, String sDataSource) {
		if (dataSourceId != null) {
			DataSourceManager.removeDataSource(getMomlContext().getId(), dataSourceId);
			dataSourceId = null;
		}
		
		if (MOMLMisc.isNotEmpty(sDataSource)) {
			// Each registration gets a fresh numeric id; the dataList attribute is evaluated as
			// script and passed along.
			dataSourceId = "" + AttributedFrameLayout.nextId();
			DataSourceManager.addDataSource(
					 getMomlContext(),
					context, 
					dataSourceId, 
					uiElement.getRelativePath(), 
					sDataSource, 
					getAttrScriptResult("dataList"));
		}
	}
	
	public void addEventListener(CallContext context, String name, String funcName){
		if( null == funcName ) return;
		
		// When isWebViewOverlay is "true" the listener goes to the web layer under this control's
		// id and is not added to eventObject.
		String webViewOverlay = getAttrValue("isWebViewOverlay");
		if( null != webViewOverlay && webViewOverlay.equals("true") ){
			getMomlContext().addEventListenerToWebKit(id, name, funcName);
			return;
		}
		
		if( eventObject != null ) {
			eventObject.addEventListener(context, name, funcName);
		}
	}
	
	protected String addTextAlignDefault(String sAlign){
		return sAlign;
	}
	
	public void checkAndApplyViewEffect(String targetAttr, AnimationCallback callback) {
		String val = getAttrValue(targetAttr);
		if (val == null || val.length() == 0) {
			if (callback != null) {
				callback.onStart();
			}
			return;
		}

		// popup is true only for showEffect. The effect name, duration and direction are all
		// parsed by EffectFactory from the same attribute string.
		boolean popup = targetAttr.equals("showEffect");
		String anime = EffectFactory.getEffectName(val);
		int duration = EffectFactory.getDuration(val);
		int direction = EffectFactory.getDirection(val);
		AnimationUtils2.play(getWindowContext(), getMomlContext().getMomlView(), superView, this, popup,
				anime, duration, direction, callback);
	}
	
	/**
	 * setLayoutAttrs must have run, since that is where layoutCacheAttrs is assigned.
	 */
	public void clearUserAndLayoutCacheAttrs(){
		userAttrs.clear();
		layoutCacheAttrs.clear();
	}
	
	// layoutAttrs から ScriptEvaluator#containsScript が true のものだけ取り出して
	// userAttr, layoutCacheAttr 両方から削除する
	public void clearUserAndLayoutCacheAttrsByLayoutAttr() {
		// Only attributes whose layout value contains script lose their user and cached values;
		// literal values set by script remain.
		for (Iterator it = layoutAttrs.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry entry = (Map.Entry)it.next();
			String val = (String)entry.getValue();
			if (ScriptEvaluator.containsScript(val)) {
				String attr = (String)entry.getKey();
				userAttrs.remove(attr);
				layoutCacheAttrs.remove(attr);
			}
		}
	}
	
	/**
	 * Copies the old attribute under the new name only when the new one is absent from layoutAttrs
	 * and the old one is non-empty; for example img "a.png" with no defaultImg yields defaultImg
	 * "a.png".
	 */
	public void copyDeprecatedAttr(String deprAttrName, String actualAttrName){
		String val = (String)layoutAttrs.get(actualAttrName);
		if (val != null) {
			return;
		}
		
		val = getAttrValue(deprAttrName);
		if(MOMLMisc.isNotEmpty(val)){
			// With transitions on, getAttrValue reads themedAttrs before layoutAttrs, so the copy
			// has to go there to be seen.
			if (ConfigFlags.transitionsEnabled) {
				themedAttrs.put(actualAttrName, val);
			} else {
				layoutAttrs.put(actualAttrName, val);
			}
		}
	}
	
	public void destroyView() {

		resetImages();

		imgCache.clearAll();

	}
	
	public void dispatchEvent(String type, ArrayList targetObject) {
		if( eventObject != null ) eventObject.dispatchEvent(type, targetObject);
	}
	
	/**
	 * A superclass handler takes precedence. Only when it returns null is the script in the
	 * attribute named by commandName (for example onShow) run with the arguments, and the
	 * listeners then notified.
	 */
	@Override
	public String fireEvent(String commandName, String... args) {
		String result = super.fireEvent(commandName, args);
		if(result == null) {
			String runcode = getAttrValue(commandName);
			result = runAction(runcode, args);
			dispatchEvent(commandName, new ArrayList(Arrays.asList(args)));
		}
		return result;
	}	
	/**
	 * Like fireEvent, but runs the given script and not the attribute's value.
	 */
	public String fireEventWithScript(String commandName, String script, String... args) {
		String result = super.fireEvent(commandName, args);
		if(result == null) {
			result = runAction(script, args);
			dispatchEvent(commandName, new ArrayList(Arrays.asList(args)));
		}
		return result;
	}
	
	/**
	 * A missing attribute stays null; otherwise the value is evaluated with a CallContext for this
	 * control.
	 */
	public String getAttrScriptResult(String attr) {
		String val = getAttrValue(attr);
		if (val == null) {
			return null;
		}
		return ScriptEvaluator.parseString(getMomlContext(), new CallContext(this), val);
	}

	public String getAttrValue(String attr) {
		if ( null == attr ) {
			return null;
		}
		
		String ret = null;
		try {
			
			// by user
			ret = (String)userAttrs.get(attr);
			if(ret != null){
				return ret;
			}

			// cached layout values
			ret = (String)layoutCacheAttrs.get(attr);
			if(ret != null){
				return ret;
			}
			
			// In transition mode the snapshot from setLayoutAttrs answers before the plain layout
			// lookup, and "_n_ull" turns back into null without repeating the theme search.
			if (ConfigFlags.transitionsEnabled) {
				ret = (String)themedAttrs.get(attr);
				if (ret != null) {
					if (ret.equals("_n_ull")) {
						ret = null;
					}
					return ret;
				}
			}
			
			// from layout attr
			ret = (String)layoutAttrs.get(attr);
			// The theme item is chosen by the layout's themeId and the element name; with no
			// container or theme entry, the subclass default is used.
			if(ret == null){

				// from theme & default
				String themeId = (String)layoutAttrs.get("themeId");

				MOMLUIContainer baseContainer = getDocumentContainer();
				HashMap themeAttrs = null;
				if (baseContainer != null) {
					themeAttrs = baseContainer.getThemeItem(themeId, uiElement.getName());
				}
				if(themeAttrs != null){
					ret = (String)themeAttrs.get(attr);
				}

				if(ret == null){
					//default attributes in component
					ret = getDefaultAttrValue(attr);
				}
			}
			// Memoizes the answer, including a miss recorded as "_n_ull", so later lookups stop at
			// themedAttrs.
			if(ConfigFlags.transitionsEnabled){
				if (ret != null) {
					themedAttrs.put(attr, ret);
				} else {
					themedAttrs.put(attr, "_n_ull");
				}
			}
		} 
		catch (Exception e) {
			// A map not yet set by setLayoutAttrs throws on lookup; the exception is printed and
			// the value found so far, usually null, is returned.
			e.printStackTrace();
		}

		return ret;	
	}
	
	/**
	 * Returns bit 1 for auto width and bit 2 for auto height, and -1 when there are no layout
	 * values; relative "0,0,auto,40" gives 1, and "auto,auto" gives 3.
	 */
	public int getAutoSizeMode() {
		if (layoutValues == null) {
			return -1;
		}

		int autoMode = 0;

		int wIndex;
		int hIndex;
		// Width and height sit at indices 2 and 3 only for a four-value RELATIVE layout; any other
		// layout reads indices 0 and 1.
		if (layoutValues.length == 4 &&
				getRealLayoutType().equals(LayoutAlgorithm.algorithmNames[LayoutType.RELATIVE.ordinal()])) {
			wIndex = 2;
			hIndex = 3;
		} else {
			wIndex = 0;
			hIndex = 1;
		}

		if (layoutValues[wIndex].equals("auto")) {
			autoMode |= 1;
		}
		if (layoutValues[hIndex].equals("auto")) {
			autoMode |= 1 << 1;
		}
		return autoMode;
	}
	
	/**
	 * The loading overlay and the image view are added to whatever this returns, so a subclass can
	 * redirect them.
	 */
	public ViewGroup getBaseGroupView() {
		return this;
	}
	
	public String getCheckedImg() {
		return getAttrValue("checkedImg");
	}
	
	public String getDataList() {
		return getAttrValue("dataList");
	}
	
	public String getDataSource() {
		return getAttrValue("dataSource");
	}
	
	public String getDataSourceId() {
		return dataSourceId;
	}
	
	protected String getDefaultAttrValue(String attr) {
		return null;	//override
	}
	
	public String getDefaultImg() {
		return getAttrValue("defaultImg");
	}
	
	public String getDocumentUrl() {
		return uiElement.getFilePath();
	}
	
	public int getFunctionCallType() {
		return functionCallType;
	}
	
	/**
	 * Created lazily, filling the control with a transparent background; updateImage paints
	 * defaultDw on it.
	 */
	public View getImgView(){
		if( null == imgView ) {
			imgView = new ImageView(getWindowContext());
			imgView.setLayoutParams(new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			imgView.setBackgroundColor(Color.TRANSPARENT);
			// Index 0 puts it beneath existing children, so content added earlier draws on top of
			// the image.
			getBaseGroupView().addView(imgView, 0);
		}
		return imgView;	
	}
	
	/**
	 * The superclass result is not used; the returned size comes from measuring getCtrlView().
	 */
	@Override
	public float getMOMLAutoSize(int edge) {
		super.getMOMLAutoSize(edge);
		return getMOMLAutoSize(getCtrlView(), edge);
	}
	
	/**
	 * edge 2 asks for auto width and edge 3 for auto height; any other edge, or a null view, gives
	 * -1. A spec of 0 is UNSPECIFIED, so the view is free in the auto dimension and held EXACTLY to
	 * the other dimension when it is fixed.
	 */
	public float getMOMLAutoSize(View view, int edge) {
		if (view != null) {
			if (edge == 2) {
				// auto width: measure with the fixed height if one is set
				int fixedHeight = getMomlUpdateLayoutValues()[3];
				// Index 3 of getMomlUpdateLayoutValues is read as the height to hold, and 0 means
				// no fixed height.
				int heightSpec = 0;
				if (fixedHeight != 0) {
					heightSpec = View.MeasureSpec.makeMeasureSpec(fixedHeight, View.MeasureSpec.EXACTLY);
				}
				view.measure(0, heightSpec);
				// Measured pixels are divided by the parent ratio to give a layout-unit size: 300
				// px at ratio 1.5 gives 200.
				return (float)view.getMeasuredWidth() * (1.0f / getParentWidthRatio());
			} else if (edge == 3) {
				// auto height: measure with the fixed width if one is set
				int fixedWidth = getMomlUpdateLayoutValues()[2];
				int widthSpec = 0;
				if (fixedWidth != 0) {
					widthSpec = View.MeasureSpec.makeMeasureSpec(fixedWidth, View.MeasureSpec.EXACTLY);
				}
				view.measure(widthSpec, 0);
				// Same conversion for height, using index 2 as the fixed width and the parent
				// height ratio.
				return (float)view.getMeasuredHeight() * (1.0f / getParentHeightRatio());
			}
		}
		return -1;
	}
	
	public boolean getMomlEnabled(){
		return enabledFlag;
	}
	
	public String getPressedCheckedImg() {
		return getAttrValue("pressedCheckedImg");
	}	
	
	public String getPressedImg() {
		return getAttrValue("pressedImg");
	}
	
	public String getResPath(String relpath){
		String path = relpath;
		// The base directory is chosen from the raw string before the template is evaluated.
		String dataBase = resolveDataPath(path);
		path = new ScriptEvaluator(getMomlContext(), new CallContext(this), uiElement.getAttrValue("target")).evaluateTemplate(path);
		ScriptEvaluator.doNothing();
		// A colour value skips URL resolution and is returned as evaluated.
		if(MOMLColor.isColor(path) == false){
			path = MOMLMisc.resolveUrl(dataBase, path);		
		}
		return path;
	}

	public final void initAutoWidthHeight(View com) {
		if (com == null) {
			return;
		}

		int wIndex = 2;
		int hIndex = 3;
		// A two-value layout reads indices 0 and 1 and anything else reads 2 and 3, whatever the
		// algorithm, unlike getAutoSizeMode.
		if (layoutValues.length == 2) {
			wIndex = 0;
			hIndex = 1;
		}

		// contains, not equals, so any value with "auto" in it triggers an unconstrained
		// measure(0, 0).
		if (layoutValues[wIndex].contains("auto")
				|| layoutValues[hIndex].contains("auto")) {
			com.measure(0, 0);
		}
	}
	
	/**
	 * Outside a reuse pass every attribute is applied.
	 */
	public boolean isUpdateNeedAttr(String varName) {
		if ((getFunctionCallType() & FUNCTION_CALLTYPE_LAYOUT_REUSE) == 0) {
			return true;
		}
		// In a reuse pass only attributes whose layout value holds script are reapplied; literal
		// ones are left as already applied.
		if (layoutAttrs.containsKey(varName) &&
				ScriptEvaluator.containsScript((String)layoutAttrs.get(varName))) {
			return true;
		}
		return false;
	}
	
	/**
	 * The first argument is the event name and the rest become string arguments; ("onTap", 3, "x")
	 * fires onTap with "3" and "x". With no arguments it returns null.
	 */
	public String momlFireEvent(Object... args) {
		if (args.length == 0) {
			return null;
		}
		
		String[] realArgs = new String[args.length - 1];
		for (int i = 1; i < args.length; i++) {
			realArgs[i - 1] = args[i].toString();
		}
        return fireEvent(args[0].toString(), realArgs);
	}

	/**
	 * Children that are not AttributedFrameLayout are skipped, so propagation stops at them.
	 */
	protected void notifyChildPreVisibility(int i, AttributedFrameLayout source, int visibility, int visibilitySecond) {
		MOMLUIFrameLayout child = (MOMLUIFrameLayout)childViews.get(i);
		if (child instanceof AttributedFrameLayout) {
			AttributedFrameLayout attributedChild = (AttributedFrameLayout)child;
			attributedChild.preVisibility(source, visibility, visibilitySecond, attributedChild.getVisibility());
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// A size change reapplies the images, because loads need a positive size and are requested
		// at that size.
		if (changed) {
			if (isUpdateNeedAttr("defaultImg")) {
				setDefaultImg(parseLayoutAttrScript("defaultImg"));
			}
			if (isUpdateNeedAttr("pressedImg")) {
				setPressedImg(parseLayoutAttrScript("pressedImg"));
			}
			if (isUpdateNeedAttr("checkedImg")) {
				setCheckedImg(parseLayoutAttrScript("checkedImg"));
			}
			if (isUpdateNeedAttr("pressedCheckedImg")) {
				setPressedCheckedImg(parseLayoutAttrScript("pressedCheckedImg"));
			}
		}
	}
	
	/**
	 * Only a control whose own flag is false pushes its state at first update; enabled controls
	 * keep their current Android state.
	 */
	@Override
	public void onInitialUpdate() {
		super.onInitialUpdate();
		if (!getMomlEnabled()) {
			refreshEnabledState(this);
		}
	}
	
	/**
	 * Padding is the one attribute reapplied when the ratio changes.
	 */
	@Override
	public void onRatioChanged() {
		setMomlPadding(getAttrValue("padding"));
	}

	public String parseLayoutAttrScript(String attrName) {
		// user というかユーザーscriptで変更された場合は上書き
		String res = (String)userAttrs.get(attrName);
		if (res != null) {
			return res;
		}
		
		// 最初に評価された値をキャッシュして
		// 複数回評価されないようにする
		res = (String)layoutCacheAttrs.get(attrName);
		if (res != null) {
			return res;
		}

		String attrVal = getAttrValue(attrName);
		if (attrVal != null) {
			// The first evaluation is cached even when it yields null; a null attribute value is
			// not cached and is looked up again next time.
			res = ScriptEvaluator.parseString(getMomlContext(), new CallContext(this), attrVal);
			layoutCacheAttrs.put(attrName, res);

			// 上と同様、もう一度確認
			String postRes = (String)userAttrs.get(attrName);
			return (postRes != null) ? postRes : res;
		}

		return null;
	}
	
	/**
	 * Records the path after each image arrives, and decides whether the default image fades in.
	 */
	public final void postUpdateImage(String attrName, String path) {
		if (attrName.equals("defaultImg")) {
			// Fades in only a new, non-colour default image that arrives during loading while the
			// control is visible.
			if (!MOMLColor.isColor(path) &&
					path.equals(defaultImgPath) == false &&
					loading) {
				String effectAttr = getAttrValue("loadingEffect");
				if (effectAttr != null && effectAttr.contains("fadeIn") &&
						getVisibility() == View.VISIBLE) {
					displayWithFaidInEffect(this);
				}
			}

			// Runs before the path is updated, so the comparison above used the previous default
			// path.
			refreshDefaultImage();
			this.defaultImgPath = path;
		} else if (attrName.equals("pressedImg")) {
			this.pressedImgPath = path;
		} else if (attrName.equals("checkedImg")) {
			this.checkedImgPath = path;
		} else if (attrName.equals("pressedCheckedImg")) {
			this.pressedCheckedImgPath = path;
		} else if (attrName.equals("loadingImg")) {
			this.loadingImgPath = path;
		}
	}

	/**
	 * loadingImg goes to the overlay background and not to a field; without an overlay it is
	 * dropped.
	 */
	public final void preUpdateImage(String attrName, Drawable dw) {
		if (attrName.equals("loadingImg")) {
			if (loadingLayout != null) {
				loadingLayout.setBackgroundDrawable(dw);
			}
		} else if (attrName.equals("defaultImg")) {
			this.defaultDw = dw;
		} else if (attrName.equals("pressedImg")) {
			this.pressedDw = dw;
		} else if (attrName.equals("checkedImg")) {
			this.checkedDw = dw;
		} else if (attrName.equals("pressedCheckedImg")) {
			this.pressedCheckedDw = dw;
		}
	}
	
	/**
	 * Records the new visibility triple, fires onShow or onHide on a change, and passes the triple
	 * on to the children.
	 */
	protected void preVisibility(AttributedFrameLayout source, int visibility, int visibilitySecond, int visibilityThird) {
		// Before the initial update nothing is recorded or passed on, so the -1 start values
		// survive until then.
		if (!isInitialUpdated) {
			return;
		}

		// shown means the stored triple had some non-VISIBLE entry and the new one is all VISIBLE;
		// hidden is the reverse. Stored (VISIBLE, INVISIBLE, VISIBLE) followed by an all-VISIBLE
		// call fires onShow, and a repeat of that call fires nothing.
		final boolean wasInvisible = (this.visibilityFirst != View.VISIBLE || this.visibilitySecond != View.VISIBLE || this.visibilityThird != View.VISIBLE);
		final boolean isVisible = (visibility == View.VISIBLE && visibilitySecond == View.VISIBLE && visibilityThird == View.VISIBLE);
		final boolean shown = wasInvisible && isVisible;
		final boolean wasVisible = (this.visibilityFirst == View.VISIBLE && this.visibilitySecond == View.VISIBLE && this.visibilityThird == View.VISIBLE);
		
		this.visibilityFirst = visibility;
		this.visibilitySecond = visibilitySecond;
		this.visibilityThird = visibilityThird;

		final boolean isInvisible = (visibility != View.VISIBLE || visibilitySecond != View.VISIBLE || visibilityThird != View.VISIBLE);
		final boolean hidden = wasVisible && isInvisible;

		// A show also requests the state images, which hideImages had put into HIDE mode.
		if (shown) {
			fireEvent("onShow");
			requestImageLoading();

			if (firstShow) {
                firstShow = false;
                addPopupEffectTarget(this);
            }
		}

		if (hidden) {
			fireEvent("onHide");
			hideImages();
		}
		
		// Passed on for every call, even when nothing changed here, so deeper controls still
		// update.
		propagatePreVisibility(source, visibility, visibilitySecond, visibilityThird);
	}
	
	@Override
	public void remove() {
		// onDestroy fires before the teardown, while images and the data source are still in
		// place.
		fireEvent("onDestroy");

		this.clearAnimation();
		destroyView();
		releaseDataSource();
		super.remove();
	}
	
	public void removeEventListener(CallContext context, String name, String funcName){
		String webViewOverlay = getAttrValue("isWebViewOverlay");
		if( null != webViewOverlay && webViewOverlay.equals("true") ){
			getMomlContext().removeEventListenerFromWebKit(id, name, funcName);
			return;
		}
		if( eventObject != null ) eventObject.removeEventListener(context, name, funcName);
	}
	
	/**
	 * loadingImg is not in this set; startLoading loads it.
	 */
	protected void requestImageLoading() {
		loadImageByAttr("defaultImg");
		loadImageByAttr("pressedImg");
		loadImageByAttr("checkedImg");
		loadImageByAttr("pressedCheckedImg");
	}
	
	public String runAction(String action){
		if(MOMLMisc.isNotEmpty(action) == false){
			return "";
		}	
		
		// The script runs in a fresh local symbol table, restored to the returned depth
		// afterwards, so its locals don't leak into later actions; an empty action returns ""
		// without creating one.
		int deep = MOMLScriptManager.createLocalSymbolTable();
		String sRes = runCommand(action, getAttrValue("target"));
		MOMLScriptManager.restoreLocalSymbolTable(deep, true);		
		return sRes;
	}
	
	public String runAction(String action, String... args){
		String script = ScriptEvaluator.formatFunctionCall(action, args);
		return runAction(script);
	}
	
	public String runCommand(String commandStr, String srcName) {
		if(MOMLMisc.isNotEmpty(commandStr) == false){
			return "";
		}
		
		XpathManager xpathManager = new XpathManager();
		// When this control was built from a data source row, that source and row position are
		// saved through XpathManager before the script is evaluated.
		if (parentDataSourceId != null && parentDataSourcePos != -1) {
			xpathManager.xpathSaveDataSource(getMomlContext().getId(), parentDataSourceId, parentDataSourcePos);
		}
		CallContext context = new CallContext(this);
		String value =  new ScriptEvaluator(getMomlContext(), context, srcName).evaluate(uiElement.getRelativePath(), commandStr);
		ScriptEvaluator.doNothing();
		return value;
	}
	
	/**
	 * Same as runAction, but runs with an empty target.
	 */
	public String runScript(String script) {
		if(MOMLMisc.isNotEmpty(script) == false){
			return "";
		}

		int deep = MOMLScriptManager.createLocalSymbolTable();

		String sRes = runCommand(script, "");

		MOMLScriptManager.restoreLocalSymbolTable(deep, true);

		return sRes;
	}
	
	public void setAttrValue(String attr, String value) {
		int funcType = getFunctionCallType();

		// Stored when the call comes from script or is not a layout pass; a layout pass without
		// the SCRIPT bit discards it, so layout-derived values do not become user overrides. Reuse
		// passes set LAYOUT_REUSE without LAYOUT, so they do store.
		if ((funcType & FUNCTION_CALLTYPE_SCRIPT) != 0 ||
				(funcType & FUNCTION_CALLTYPE_LAYOUT) == 0) {
			userAttrs.put(attr, value);
		}
	}

	/**
	 * Null is ignored; a sized control then reloads all four state images, not just this one.
	 */
	public void setCheckedImg(String sCheckedImg) {
		if (sCheckedImg == null) {
			return;
		}
		setAttrValue("checkedImg", sCheckedImg);

		ViewGroup.LayoutParams params = getLayoutParams();
		if (params == null || params.width <= 0 || params.height <= 0) {
			return;
		}

		requestImageLoading();
	}
    
	/**
	 * Each child element is built by the parent container with the given data source id and row;
	 * with no parent container, nothing is built.
	 */
	public void setChildElement(ComponentElement elements, String dsId, int dsPos) {
		int i;
		int childNum = elements.getItemSize();

		for (i = 0; i < childNum; i++) {
			ComponentElement childElement = (ComponentElement)elements.getItem(i);
			MOMLUIContainer parentContainer = getParentContainer();
			if (parentContainer != null) {
				parentContainer.makeUIFromElements(this, childElement, dsId, dsPos);
			}
		}
	}
	
	public void setDataList(String sDataList) {
		setAttrValue("dataList", sDataList);
	}
	
	/**
	 * The attribute is recorded even for null, while a null source changes nothing else.
	 */
	public void setDataSource(CallContext context, String sDataSource) {
		setAttrValue("dataSource", sDataSource);

		if( null == sDataSource ) return;

		// An empty value only continues when a source is already registered, and
		// _setDataSourceInternal then removes it.
		if( !(MOMLMisc.isNotEmpty(sDataSource) || MOMLMisc.isNotEmpty(dataSourceId)) ){
			return;
		}
		
		// The value's template is evaluated before registration, so the registered source is the
		// evaluated string.
		sDataSource = new ScriptEvaluator(getMomlContext(), context, getAttrValue("target")).evaluateTemplate(sDataSource);
		ScriptEvaluator.doNothing();	
		_setDataSourceInternal(context, sDataSource);
	}

	public void setDefaultImg(String sImg) {
		if (sImg == null) {
			return;
		}

		// In a reuse pass, an in-flight defaultImg load is cancelled first, so an image for the
		// row's earlier content cannot arrive after the new one.
		if ((getFunctionCallType() & FUNCTION_CALLTYPE_LAYOUT_REUSE) != 0 &&
				MOMLMisc.isNotEmpty(getAttrValue("defaultImg"))) {
			imgCache.cancel("defaultImg");
		}
		setAttrValue("defaultImg", sImg);

		ViewGroup.LayoutParams params = getLayoutParams();
		if (params == null || params.width <= 0 || params.height <= 0) {
			return;
		}

		requestImageLoading();
	}
	
	public void setFunctionCallType(int type) {
		functionCallType = type;
	}
	
	/**
	 * A null id keeps the current one.
	 */
	public void setId(String id) {
		if (id == null) {
			return;
		}
		this.id = id;	
	}
	
	/**
	 * Must run before getAttrValue or parseLayoutAttrScript, which read the maps set here. Each
	 * call rebuilds themedAttrs, so memoized answers from the previous layout are dropped.
	 */
	public void setLayoutAttrs(HashMap attrs) {
		layoutAttrs = attrs;

		if (ConfigFlags.transitionsEnabled) {
			themedAttrs = new HashMap();

			String themeId = (String)layoutAttrs.get("themeId");
			MOMLUIContainer baseContainer = getDocumentContainer();
			HashMap themeAttrs = null;
			if (baseContainer != null) {
				themeAttrs = baseContainer.getThemeItem(themeId, uiElement.getName());
			}
			
			if (themeAttrs != null) {
				themedAttrs.putAll(themeAttrs);
			}
			// Layout values go in after the theme's, so a layout value wins over the theme.
			themedAttrs.putAll(layoutAttrs);
		}

		// Reusing the cache for an equal layout map keeps evaluated script values across layout
		// switches.
		HashMap cacheMap = (HashMap)layoutCacheMap.get(layoutAttrs);
		if (cacheMap == null) {
			cacheMap = new HashMap();
			layoutCacheMap.put(layoutAttrs, cacheMap);
		}

		layoutCacheAttrs = cacheMap;

		// 旧 img attr をサポートする
		copyDeprecatedAttr("img", "defaultImg");
	}
	
	protected void setMOMLAttribute() {		
		if (isUpdateNeedAttr("layout")) {
			setDefaultLayout(getAttrValue("layout"));
		}

		if (isUpdateNeedAttr("padding")) {
			setMomlPadding(getAttrValue("padding"));
		}

		// img は "defaultImg" のエイリアス
		// img -> defaultImg -> その他
		//  の順で評価して最後に優先した値が使われる
		if (isUpdateNeedAttr("img")) {
			setDefaultImg(parseLayoutAttrScript("img"));
		}

		if (isUpdateNeedAttr("defaultImg")) {
			setDefaultImg(parseLayoutAttrScript("defaultImg"));
		}

		if (isUpdateNeedAttr("pressedImg")) {
			setPressedImg(parseLayoutAttrScript("pressedImg"));
		}

		if (isUpdateNeedAttr("checkedImg")) {
			setCheckedImg(parseLayoutAttrScript("checkedImg"));
		}

		if (isUpdateNeedAttr("pressedCheckedImg")) {
			setPressedCheckedImg(parseLayoutAttrScript("pressedCheckedImg"));
		}

		if (isUpdateNeedAttr("align")) {
			setAlign(getAttrValue("align"));
		}

		if (isUpdateNeedAttr("resize")) {
			setResize(getAttrValue("resize"));
		}

		if (isUpdateNeedAttr("visible")) {
			setMomlVisibility(parseLayoutAttrScript("visible"));
		}

		if (isUpdateNeedAttr("target")) {
			setTargetId(parseLayoutAttrScript("target"));
		}

		if (isUpdateNeedAttr("resolution")) {
			setResolution(getAttrValue("resolution"));
		}
		
		if(isUpdateNeedAttr("margin")){
			setLayoutMargin(getAttrValue("margin"));
		}

		// The value is evaluated as script and parsed with true as the fallback argument.
		if (isUpdateNeedAttr("enabled")) {
			enabledFlag = MOMLMisc.parseBoolean(parseLayoutAttrScript("enabled"), true);
		}
		// Makes sure the image view exists even when no image attribute is set.
		getImgView();
	}

	public void setMomlEnabled(boolean enable){
		enabledFlag = enable;
		setAttrValue("enabled", MOMLMisc.boolToString(enable));

		// Before the initial update only the flag and attribute are kept; onInitialUpdate applies
		// a false flag later.
		if (isInitialUpdated == false) {
			return;
		}
		refreshEnabledState(this);
	}
	
	/**
	 * Each layout setter writes the new values back into the "layout" attribute through
	 * updateLayoutAttr.
	 */
	@Override
	public void setMomlLayoutHeight(String heightSize){
		super.setMomlLayoutHeight(heightSize);
		updateLayoutAttr();
	}
	
	@Override
	public void setMomlLayoutLeft(String leftPos){
		super.setMomlLayoutLeft(leftPos);
		updateLayoutAttr();
	}
	
	@Override
	public void setMomlLayoutTop(String topPos){
		super.setMomlLayoutTop(topPos);
		updateLayoutAttr();
	}
	
	@Override
	public void setMomlLayoutWidth(String widthSize) {
		super.setMomlLayoutWidth(widthSize);
		updateLayoutAttr();
	}
	
	@Override
	public void setMomlVisibility(String visibility) {
		// Requests during an orientation change are ignored.
		if (OrientationChanger.isOrientationChanging()) {
			String tag = logTag;
			return;
		}

		if (AnimationUtils2.isRegistered(this)) {
			return;
		}

		// A null value is turned into the current state, so the call only rewrites what is already
		// shown.
		if (visibility == null) {
			visibility = "invisible";
			if (getVisibility() == View.VISIBLE){
				visibility = "visible";
			}
		}

		// "visible", "1" and "true" mean VISIBLE; anything else, such as "false" or "0", means
		// INVISIBLE.
		int newVisibility = View.INVISIBLE;
		if ("visible".equals(visibility) ||
				visibility.equals("1") ||
				visibility.equals("true")) {
			visibility = "visible";
			newVisibility = View.VISIBLE;
		}
		
		if (getVisibility() == newVisibility) {
			return;
		}

		// Before the initial update the state is set directly, with no show or hide effect.
		if (!isInitialUpdated) {
			setPreVisibility(this, newVisibility, newVisibility, newVisibility);
			setAttrValue("visible", visibility);
			super.setMomlVisibility(visibility);
			return;
		}

		applyVisibility(newVisibility, visibility);
	}	

	/**
	 * Lets other classes in the package reach the superclass setMomlVisibility, bypassing the
	 * effect handling of this override.
	 */
	static void applyVisible(AttributedFrameLayout view, String visibility) {
		view.applySuperVisibility(visibility);
	}

	private void applySuperVisibility(String visibility) {
		super.setMomlVisibility(visibility);
	}
	
	public void setPreVisibility(AttributedFrameLayout source, int visibility, int visibilitySecond, int visibilityThird) {
		if (!isInitialUpdated) {
			return;
		}
		preVisibility(source, visibility, visibilitySecond, visibilityThird);
	}
	
	public void setPressedCheckedImg(String sImg) {
		if (sImg == null) {
			return;
		}
		setAttrValue("pressedCheckedImg", sImg);

		ViewGroup.LayoutParams params = getLayoutParams();
		if (params == null || params.width <= 0 || params.height <= 0) {
			return;
		}

		requestImageLoading();
	}
	
	public void setPressedImg(String sImg) {
		if (sImg == null) {
			return;
		}
		setAttrValue("pressedImg", sImg);

		ViewGroup.LayoutParams params = getLayoutParams();
		if (params == null || params.width <= 0 || params.height <= 0) {
			return;
		}

		requestImageLoading();
	}
	
	/**
	 * Null returns null; otherwise the control is marked scrollable, and the returned ScrollView
	 * is not added to this layout here.
	 */
	public ScrollView setScrollView(String vScrollBar) {
		if (vScrollBar == null) {
			return null;
		}

		scrollable = true;
		return new ScrollView(getWindowContext());
	}
	
	public void setTargetId(String target) {
        // override
	}
	
	/**
	 * A null com means this control itself, and a disabled view gets no listeners.
	 */
	public final void setTouchListener(View com) {
		if (com == null) {
			com = this;
		}
		if (!com.isEnabled())
			return;

		// A UI object handler enables click, long-click and touch listeners even when no script
		// attributes are set.
		final MOMLUIObjectHandler uiHandler = findUIObjectHandler();
		
		String onClick = getAttrValue("onClick");
		if ((onClick != null && onClick.length() > 0) || uiHandler != null) {
			clickListenerSet = true;
			com.setOnClickListener(new WindowClickListener(this));
			// A SRCVIEWBUTTON that is itself an OnClickListener also becomes this layout's own
			// click listener, apart from com.
			if("SRCVIEWBUTTON".equals(uiElement.getName())){
				if(this instanceof View.OnClickListener) {
					setOnClickListener((View.OnClickListener) this);
				}
			}
		}

		onClick = getAttrValue("onLongClick");
		if ((onClick != null && onClick.length() > 0) || uiHandler != null) {
			com.setOnLongClickListener(new ViewLongClickListener(this));
		}
		String onTouchIn = getAttrValue("onTouchIn");
		if (MOMLMisc.isNotEmpty(onTouchIn)
				|| MOMLMisc.isNotEmpty(getAttrValue("onDoubleClick"))
				|| MOMLMisc.isNotEmpty(getAttrValue("onFlickLeft"))
				|| MOMLMisc.isNotEmpty(getAttrValue("onFlickRight"))
				|| MOMLMisc.isNotEmpty(getAttrValue("onFlickUp"))
				|| MOMLMisc.isNotEmpty(getAttrValue("onFlickDown"))
				|| uiHandler != null) {
			com.setOnTouchListener(new GestureTouchListener(this));
		}
	}
	
	/**
	 * Returns false for a null alignment or text view, and leaves the gravity unchanged.
	 */
	public final boolean setViewAlign(String sAlign, TextView text){
		if(sAlign == null||text==null){
			return false;
		}
		text.setGravity(parseAlign(sAlign));
		return true;
	}
	
	public void updateImage(String attrName, Drawable dw, String path) {
		preUpdateImage(attrName, dw);

		// The background is always defaultDw, whichever attribute arrived, so the pressed and
		// checked drawables are only stored.
		getImgView().setBackgroundDrawable(this.defaultDw);

		postUpdateImage(attrName, path);
	}
	
	public void updateLayoutMOMLAttribute() {
		XpathManager xpathManager = new XpathManager();
		if (parentDataSourceId != null && parentDataSourcePos != -1) {
			xpathManager.xpathSaveDataSource(getMomlContext().getId(), parentDataSourceId, parentDataSourcePos);
		}
		
		int funcType = getFunctionCallType();
		// Sets the LAYOUT bit for setMOMLAttribute and then restores the previous flags, so values
		// applied from the layout are not stored as user values.
		setFunctionCallType(funcType | FUNCTION_CALLTYPE_LAYOUT);
		setMOMLAttribute();
		setFunctionCallType(funcType);
	}
	
	public void updateLayoutMOMLAttributeForReuse() {
		XpathManager xpathManager = new XpathManager();
		if (parentDataSourceId != null && parentDataSourcePos != -1) {
			xpathManager.xpathSaveDataSource(getMomlContext().getId(), parentDataSourceId, parentDataSourcePos);
		}

		int funcType = getFunctionCallType();
		// The LAYOUT_REUSE bit makes isUpdateNeedAttr skip literal attributes and makes
		// setDefaultImg cancel the previous load.
		setFunctionCallType(funcType | FUNCTION_CALLTYPE_LAYOUT_REUSE);
		setMOMLAttribute();
		setFunctionCallType(funcType);
	}
	
	/**
	 * Subclasses that want a popup effect override this; here it is false.
	 */
	public boolean usePopupEffect() {
		return false;
	}
}
