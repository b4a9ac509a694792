/*
 * Drives a MOMLView through its life: setup, app loading, theming, start-page loading and
 * teardown, plus keyboard, orientation, back-key and sound hooks. initialize must run first, since
 * it builds the MOMLContext and root container that nearly every other method uses. loadApp reads
 * the app info, resolves the start URL and either checks for resource updates or calls loadView,
 * which loads themes, then the start URL, then background sound. Loading waits until the view has
 * a non-zero size: the pendingLayout flag records the wait, and PendingUpdateRunnable or
 * ViewRefreshListener later re-enters startView. The start page loads asynchronously and
 * StartUrlListener sets loaded when it succeeds.
 */
package org.fenmevex.moml.core.framework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.LicenseManager.LicenseInfo;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.core.MOMLUIObjectHandler;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.object.MOMLBackgroundSoundManager;
import org.fenmevex.moml.framework.pub.object.MOMLSound;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class MOMLViewController {
	private static String TAG = "MOMLViewInternal";
	
	/**
	 * Top-level container that holds the loaded page; replaced, not reused, each time
	 * createRootContainer runs.
	 */
	private MOMLUIContainer rootContainer;
	
	/**
	 * Path given to loadApp, resolved against "embed:/" before the app info is read.
	 */
	private String appInfoPath;
	
	/**
	 * UI object handlers keyed by name; keys may hold '*' wildcards, see findHandler.
	 */
	@SuppressWarnings("rawtypes")
	private HashMap objectHandlers;
	
	/**
	 * Package-visible so ViewWidthRunnable can ask it to redo the layout.
	 */
	OrientationChanger orientationChanger;
	private MOMLBackgroundSoundManager backgroundSound;
	
	/**
	 * Set after the first checkLicense call so the license lookup runs once per controller.
	 */
	private boolean licenseChecked = false;
	/**
	 * Starts true, so build variants without a license check are treated as licensed.
	 */
	private boolean licenseValid = true;
	private boolean trialMode = false;
	
	/**
	 * The remaining package-visible fields are read and written by the listener and runnable
	 * classes in this package.
	 */
	MOMLView momlView;
	
	MOMLContext context;
	
	/**
	 * Set by StartUrlListener once the start page has loaded, and cleared whenever a new app or
	 * URL load begins.
	 */
	boolean loaded = false;
	/**
	 * True while a load waits for the view to get a non-zero width and height.
	 */
	boolean pendingLayout = false;
	
	/**
	 * URL of the page being loaded, kept so a deferred load can retry it.
	 */
	String url;
	
	/**
	 * Only records the view and builds helpers; initialize must still be called before loading
	 * anything.
	 */
	@SuppressWarnings("rawtypes")
	public MOMLViewController(MOMLView view) {
		this.momlView = view;
		
		this.objectHandlers = new HashMap();
		this.orientationChanger = new OrientationChanger(this);
		
		enableHardwareAcceleration(this.momlView);
	}
	
	/**
	 * Adds a 1x1 pixel GL surface above the other content; its renderer removes it again shortly
	 * after drawing its first frame.
	 */
	private static void addGlSurface(Context context, FrameLayout layout) {
		GLSurfaceView gl_surface = new GLSurfaceView(context);
		gl_surface.setRenderer(new SurfaceRemovalRenderer(new Handler(), layout, gl_surface));
		gl_surface.setZOrderOnTop(true);
		
		// The two int arguments are width and height in pixels.
		layout.addView(gl_surface, 1, 1);
	}
	
	@SuppressLint("NewApi")
	private static void enableHardwareAcceleration(View view) {
		// Failures such as the view's context not being an Activity are only printed, so the view
		// still works without the flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			try {
		        ((Activity) view.getContext()).getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Shared entry point for the deferred-load paths, which call it once the view can be laid out
	 * or updates are done.
	 */
	public static void startView(MOMLViewController controller) {
		controller.loadView();
	}
	
	/**
	 * Resolves the URL, then evaluates it asynchronously under the "root" name; StartUrlListener
	 * records success or reports a missing file. Does nothing if the license check fails.
	 */
	private void loadEmbedUrl(String url) {
		if (checkLicense() == false)
			return;
		
		// check url
		String html_file = "embed:/";
		html_file = MOMLMisc.resolveUrl(html_file, url);
		
		// A resolved result beginning with "/", such as "/page.xml", gets the scheme back and
		// becomes "embed:/page.xml".
		if (html_file.startsWith("/"))
			html_file = "embed:" + html_file;
		
		CallContext call_context = new CallContext(getRootContainer());
		ScriptEvaluator evaluator = new ScriptEvaluator(context, call_context, "root");
		evaluator.evaluateAsync("embed:/", "url:" + html_file, new StartUrlListener(this));
		ScriptEvaluator.doNothing();
	}
	
	/**
	 * Loads a theme table relative to the app's path and wraps it in a StyleResolver with no
	 * parent resolver.
	 */
	private StyleResolver loadThemeResource(String url) {
		CallContext call_context = new CallContext(this.rootContainer);
		ScriptEvaluator evaluator = new ScriptEvaluator(this.context, call_context);
		ThemeTable theme_table = evaluator.loadObject(this.context.getApplicationInfo().getRelativePath(), url);
		ScriptEvaluator.doNothing();
		StyleResolver resolver = new StyleResolver(null, theme_table, this.context);
		
		return resolver;
	}
	
	// Detects the build variant from the classes packaged with the app
	private static String getBuildVariant() {
		// The probes run in a fixed order and the first class that loads decides: "dev", then
		// "agate", then "appform", otherwise "citrine".
		Object m = null;
		try {
			m = Class.forName("org.fenmevex.moml.framework.pub.object.sns.MOMLTwitter");
		} catch (Exception e) {
		}
		if (m != null)
			return "dev";
		
		try {
			m = Class.forName("org.fenmevex.moml.core.framework.vn");
		} catch (Exception e) {
		}
		if (m != null)
			return "agate";
		
		try {
			m = Class.forName("org.fenmevex.moml.core.framework.qz");
		} catch (Exception e) {
		}
		if (m != null)
			return "appform";
		
		return "citrine";
	}
	
	/**
	 * Computed once and then cached. Only the "dev" and "appform" variants consult the license
	 * manager; a trial license also counts as valid and switches on trialMode.
	 */
	private boolean checkLicense() {
		if (licenseChecked)
			return licenseValid;
		
		licenseChecked = true;
		String build_var = getBuildVariant();
		
		if (MOMLMisc.equalsOrBothEmpty(build_var, "dev")) {
			LicenseInfo info = this.context.getLicenseManager().getLicenseInfo("org.fenmevex.moml.framework.dev", Integer.MAX_VALUE);
			licenseValid = info.isValid() || info.isTrial();
			trialMode = info.isTrial();
		}
		if (MOMLMisc.equalsOrBothEmpty(build_var, "appform")) {
			LicenseInfo info = this.context.getLicenseManager().getLicenseInfo("org.fenmevex.moml.framework.dev", Integer.MAX_VALUE);
			licenseValid = info.isValid() || info.isTrial();
			trialMode = info.isTrial();
		}
		
		return licenseValid;
	}
	
	private void showTrialBanner() {
		MomlLog.logDebug("", "trial");
		
		LinearLayout banner = new LinearLayout(this.momlView.getContext());
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		param.bottomMargin = 2;
		
		// The text and color arrays are read in pairs by index, so each variant sets arrays of the
		// same length (three or four items).
		String[] texts = {"vendor", "host", ".example"};
		int[] colors = {Color.argb(255, 200, 230, 255), Color.argb(255, 250, 230, 230), Color.argb(255, 230, 250, 230)};
		
		String build_var = getBuildVariant();
		if (MOMLMisc.equalsOrBothEmpty(build_var, "appform")) {
			texts = new String[] { "studio", "host", ".example" };
		}
		if (MOMLMisc.equalsOrBothEmpty(build_var, "agate")) {
			texts = new String[] { "studio", "host", ".example", "/agate" };
			colors = new int[] {Color.argb(255, 200, 230, 255), Color.argb(255, 250, 230, 230), Color.argb(255, 230, 250, 230), Color.argb(255, 255, 250, 150)};
		}
		if (MOMLMisc.equalsOrBothEmpty(build_var, "dev")) {
			texts = new String[] { "vendor", "host", ".example", "/dev" };
			colors = new int[] {Color.argb(255, 200, 230, 255), Color.argb(255, 250, 230, 230), Color.argb(255, 230, 250, 230), Color.argb(255, 255, 250, 150)};
		}
		
		for (int i = 0; i < texts.length; i++) {
			TextView text_view = new TextView(this.momlView.getContext());
			text_view.setText(texts[i]);
			text_view.setTextColor(colors[i]);
			text_view.setTextSize(8);
			text_view.setShadowLayer(2, 0, 0, Color.GRAY);
			banner.addView(text_view);
		}
		
		// Bottom-right gravity with a 2 pixel bottom margin places the banner in the view's lower
		// right corner above the root container.
		this.momlView.addView(banner, param);
	}
	
	/**
	 * The "default" theme comes from the app's theme name and is always set; a "root" theme is
	 * added only when the app declares a non-empty theme URL.
	 */
	private void loadThemes() {
		ThemeManager theme_manager = this.context.getThemeManager();
		
		StyleResolver resolver = this.loadThemeResource(ThemeManager.getThemePath(this.context.getApplicationInfo().getThemeName()));
		theme_manager.setTheme("default", resolver);
		
		String theme_url = "";
		theme_url = this.context.getApplicationInfo().getThemeUrl();
		if (theme_url != null && theme_url.equals("") == false) {
			resolver = this.loadThemeResource(theme_url);
			theme_manager.setTheme("root", resolver);
		}
	}
	
	/**
	 * Without an update URL the temp folder is deleted and the view loads at once, or after layout
	 * if it has no size yet; with one, the resource manager runs and ViewRefreshListener starts
	 * the view when it finishes.
	 */
	private void checkUpdates() {
		String resfiles = this.context.getApplicationInfo().getUpdateInfoUrl();
		
		final ResFileManager res_file_manager = this.context.getResFileManager();
		
		res_file_manager.setIsAppInfoReady(true);
		res_file_manager.setIsUpdating(false);
		
		if (resfiles == null || resfiles.length() <= 0) {
			res_file_manager.deleteTempFolder();
			
			if (this.momlView.getWidth() == 0 || this.momlView.getHeight() == 0)
				this.pendingLayout = true;
			else
				this.loadView();
			
			return;
		}
		
		res_file_manager.setListener(new ViewRefreshListener(this));
		res_file_manager.startMOMLResFileManager();
	}
	
	/**
	 * Resolves appInfoPath the same way loadEmbedUrl resolves page URLs, then has the application
	 * info read the result.
	 */
	private void loadAppInfo() {
		// check url
		String app_url = "embed:/";
		app_url = MOMLMisc.resolveUrl(app_url, this.appInfoPath);
		
		if (app_url.startsWith("/"))
			app_url = "embed:" + app_url;
		
		this.context.getApplicationInfo().loadAppInfos(app_url);
	}
	
	private void createRootContainer() {
		// An existing root container is closed and detached before the new one is built, so only
		// one is attached at a time.
		if (this.rootContainer != null) {
			this.rootContainer.close();
			this.momlView.removeView(this.rootContainer);
		}
		
		ComponentElement elem = new ComponentElement();
		elem.setName("CONTAINER");
		elem.addAttr("id", "root");
		// Builds the relative layout's alignment value as its algorithm name followed by a colon.
		elem.addAttr("align", LayoutAlgorithm.algorithmNames[LayoutType.RELATIVE.ordinal()] + ":");
		this.rootContainer = (MOMLUIContainer) elem.createComponent(this.context, null);
		this.rootContainer.setLayoutAttrs(elem.getAttributes());
		// Index 0 places the container below views added later, such as the GL surface and the
		// trial banner.
		this.momlView.addView(this.rootContainer, 0);
	}
	
	/**
	 * Order matters: themes must exist before the page that uses them loads. Exceptions are
	 * printed and the remaining steps skipped.
	 */
	private void loadView() {
		try {
			this.loadThemes();
			
			this.loadUrl(this.url);
			
			this.initBackgroundSound();
			
			return;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Created once; later loads keep the same manager.
	 */
	private void initBackgroundSound() {
		if (this.backgroundSound == null)
			this.backgroundSound = new MOMLBackgroundSoundManager(this.context);
	}
	
	public final String getLicenseType(String licenseApplicationId, int licenseIdx) {
		LicenseInfo info = this.context.getLicenseManager().getLicenseInfo(licenseApplicationId, licenseIdx);
		
		return info.type;
	}
	
	/**
	 * Searches the window tree under the root UI object, which is created on first use.
	 */
	public final MOMLUIObject findUIObject(String objectId) {
		return getRootUIObject().findWindow(objectId);
	}
	
	public final MOMLView getView() {
		return this.momlView;
	}
	
	/**
	 * Builds the context, then the root container, then the temporary GL surface, and finally
	 * shows the banner only for a licensed trial.
	 */
	public final void initialize(Context c) {
		this.context = new MOMLContext(c, this);
		
		this.createRootContainer();
		
		addGlSurface(c, this.momlView);
		
		if (this.checkLicense() && this.trialMode)
			this.showTrialBanner();
	}
	
	@SuppressWarnings("unchecked")
	public final void registerHandler(String name, MOMLUIObjectHandler mHandler) {
		this.objectHandlers.put(name, mHandler);
	}
	
	/**
	 * Compares the root view's height with the visible window frame. With a 1920 pixel root view
	 * and a 1200 pixel visible frame the difference is 720, so the UI manager adjusts for the
	 * keyboard; a small difference refits the root container.
	 */
	public final void updateSoftKeyboard(boolean keyboardAppeared) {
		if (this.rootContainer == null)
			return;
		
		//check keyboard appeared
		boolean isOnKeyboard = false;
		
		Rect r = new Rect();
		View v = (View)this.momlView.getRootView();
		v.getWindowVisibleDisplayFrame(r);
		
		int screenHeight = this.momlView.getRootView().getHeight();
		
		int heightDiff = screenHeight - (r.height());
		if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
			isOnKeyboard = true;
		}
		
		if (isOnKeyboard) {
			this.context.getUIManager().adjustForKeyboard();
		} else {
			this.context.getUIManager().autoFitRootContainer();
		}
		
		// When the page is loaded and the orientation changer is ready, the layout is redone
		// through ViewWidthRunnable; otherwise PendingUpdateRunnable finishes container setup or a
		// deferred load. Both are posted with no delay, so they run after the current message.
		if (this.loaded && this.orientationChanger.isReady()) {
			if (keyboardAppeared && this.rootContainer.getIsInitialUpdated()) {
				Handler handler = new Handler();
				ViewWidthRunnable runnable = new ViewWidthRunnable(this); 
				
				handler.postDelayed(
						runnable.getRunnable(),
						0);
			}
		} else {
			if (keyboardAppeared) {
				Handler handler = new Handler();
				PendingUpdateRunnable runnable = new PendingUpdateRunnable(this); 
				
				handler.postDelayed(
						runnable,
						0);
			}
		}
	}
	
	/**
	 * Only a back-key press, not its release, goes to the action history manager, whose answer
	 * says whether the key was consumed.
	 */
	public final boolean handleBackKey(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
			return this.context.getActionHistoryManager().handleBackKey();
		
		return false;
	}
	
	public final boolean dispatchComponentEvent(String alias, String name, String eventName, Object eventData) {
		return this.context.getComponentManager().registerUi(alias, name, eventName, eventData);
	}
	
	/**
	 * Wraps the object registered under the alias in a new MOMLObject, or returns null when none
	 * is registered.
	 */
	public final MOMLObject getMOMLObject(String alias) {
		Object os_object = this.context.objectManager.findObject(alias);
		if (os_object == null)
			return null;
		
		MOMLObject mo = new MOMLObject(this.context, os_object);
		return mo;
	}
	
	public final MOMLUIContainer getRootContainer() {
		return this.rootContainer;
	}
	
	/**
	 * Does nothing before background sound has been created by loadView.
	 */
	public final void setSoundPaused(boolean paused) {
		if (this.backgroundSound == null)
			return;
		
		if (paused)
			this.backgroundSound.pause();
		else
			this.backgroundSound.play(null);
	}
	
	/**
	 * Always returns false.
	 */
	public final boolean canNavigateBack() {
		this.context.getComponentManager();
		return false;
	}
	
	/**
	 * Always returns false.
	 */
	public final boolean canNavigateForward() {
		this.context.getComponentManager();
		return false;
	}
	
	public final boolean dispatchComponentRequest(String alias, String name, String requestID, Object requestData) {
		return this.context.getComponentManager().registerObject(alias, name, requestID, requestData);
	}
	
	/**
	 * The wrapper is created on first request and stored on the container, so later calls return
	 * the same object.
	 */
	public final MOMLUIObject getRootUIObject() {
		if (this.rootContainer.uiObject == null)
			this.rootContainer.uiObject = new MOMLUIObject(this.rootContainer);
		
		return this.rootContainer.uiObject;
	}
	
	/**
	 * Records the URL and clears loaded before any early return, so a deferred load later retries
	 * this URL.
	 */
	public final void loadUrl(String url) {
		this.loaded = false;
		this.url = url;
		
		// While a load is already waiting for layout, only the URL is updated.
		if (this.pendingLayout)
			return;
		
		int width = this.momlView.getWidth();
		int height = this.momlView.getHeight();
		if (width == 0 || height == 0) {
			this.pendingLayout = true;
			
			return;
		}
		
		String layoutStr = String.format("0,0,%d,%d", width,
				height);
		
		// The root container's default layout is taken from its own "layout" attribute before the
		// page loads.
		String layout_attr = this.rootContainer.uiElement.getAttrValue("layout");
		this.rootContainer.setDefaultLayout(layout_attr);
		
		this.loadEmbedUrl(this.url);
	}
	
	/**
	 * Returns at once if initialize has not created the context yet.
	 */
	public final void onActivityStateChanged(boolean active) {
		if (this.context == null)
			return;
		
		// Saved variables are persisted only when the activity goes inactive.
		if (active == false)
			this.context.objectManager.saveVariable.save();
		
		this.context.getActivityEventManager().setDebugEnabled(active);
		
		// The "sound" object is told about the state change only if the page registered one.
		Object sound_object = this.context.objectManager.findObject("sound");
		if (sound_object == null)
			return;
		
		MOMLSound sound = (MOMLSound) sound_object;
		sound.onActivate(active);
	}
	
	public final String getAppPath() {
		return this.appInfoPath;
	}
	
	/**
	 * Resets themes and rebuilds the root container, then reads the app info, which the start URL
	 * depends on. The start URL is resolved against the app's relative path and mapped to its
	 * resource location before checkUpdates decides when to load.
	 */
	public final void loadApp(String appInfoPath) {
		this.context.getThemeManager().reset();
		this.createRootContainer();
		this.loaded = false;
		this.appInfoPath = appInfoPath;
		this.loadAppInfo();
		
		this.url = MOMLMisc.resolveUrl(this.context.getApplicationInfo().getRelativePath(), this.context.getApplicationInfo().getStartUrl());
		this.url = this.context.getResFileManager().calculateResPath(this.url);
		
		this.context.getApplicationInfo().getDataPath();
		this.checkUpdates();
	}
	
	/**
	 * A key containing '*' becomes a regular expression by replacing each '*' with '+', so "ab*"
	 * becomes "ab+" and matches whole names such as "ab" or "abbb". The map's order is not fixed,
	 * so when several keys match, which handler is returned is not defined.
	 */
	public final MOMLUIObjectHandler findHandler(String name) {
		@SuppressWarnings("unchecked")
		Set<Map.Entry<String, MOMLUIObjectHandler>> entries = this.objectHandlers.entrySet();
        
		for (Map.Entry<String, MOMLUIObjectHandler> entry : entries) {
			if (entry.getKey().equals(name) || entry.getKey().indexOf('*') >= 0 && name.matches(entry.getKey().replace('*', '+')))
				return entry.getValue();
		}
		
		return null;
	}
	
	public final MOMLBackgroundSoundManager getBackgroundSound() {
		return this.backgroundSound;
	}
	
	public final String getCurrentUrl() {
		return this.url;
	}
	
	@SuppressWarnings("rawtypes")
	public final ArrayList getChildList() {
		return this.rootContainer.childViews;
	}
	
	/**
	 * Reads the current display rotation and passes it to the orientation changer with the effect
	 * named in the app info.
	 */
	public final void onOrientationChanged() {
		WindowManager windowManager = (WindowManager) this.momlView.getContext().getSystemService(Activity.WINDOW_SERVICE);
	    Display display = windowManager.getDefaultDisplay();
	    int orientation = display.getOrientation();
	    
		String orientation_changer_effect = this.context.getApplicationInfo().getOrientationChangeEffect();
		this.orientationChanger.changeOrientation(orientation_changer_effect, orientation);
	}
	
	/**
	 * Loads containers, runs their initial update, then passes the root's own visibility as the
	 * prior visibility values.
	 */
	public final void initializeContainers() {
		this.rootContainer.loadContainers(this.rootContainer);
		this.rootContainer.initialUpdate();
		this.rootContainer.setPreVisibility(this.rootContainer, this.rootContainer.getVisibility(), this.rootContainer.getVisibility(), this.rootContainer.getVisibility());
	}
	
	/**
	 * Resets the root container's children, stops image loading, then destroys functions, objects
	 * and background sound.
	 */
	public final void destroy() {
		MOMLUIContainer root_container = this.getRootContainer();
		if (root_container != null) {
			root_container.initContainers(root_container);
		}
		
		ImageLoaderPool.getInstance().stopAll();
		this.context.funcManager.onDestroy();
		this.context.objectManager.onDestroyObjects();
		
		if (this.backgroundSound != null)
			this.backgroundSound.destroyObject();
	}
}
