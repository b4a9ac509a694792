/*
 * Exposes the app-level "application" object to MOML scripts and holds the settings read from an
 * app descriptor document. loadAppInfos resets the fields, loads the document's root element,
 * copies attributes from known child tags into fields, and then derives fallbacks for the base
 * URL, data path and folder name. It also restores a persisted user theme and loads string
 * resources. A reference-counted overlay locks the view, and a progress bar can be shown on it
 * after a delay. Calls from other threads are posted to the main UI handler. getObjectApiInfo
 * records which members scripts may call.
 */
package org.fenmevex.moml.framework.pub.object;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.FileReader;
import java.io.FileWriter;

import org.fenmevex.moml.core.framework.AppActivateTask;
import org.fenmevex.moml.core.framework.AppDeactivateTask;
import org.fenmevex.moml.core.framework.AppDisableTask;
import org.fenmevex.moml.core.framework.AppEnableTask;
import org.fenmevex.moml.core.framework.AppMessageHandler;
import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.MomlLog;
import org.fenmevex.moml.core.framework.PathScheme;
import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.core.framework.TouchEventConsumer;
import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.pub.core.MOMLLogHandler;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLApplication extends BaseObject
{
	/**
	 * Matches this class's fully qualified name.
	 */
	public static final String CLASS_NAME = "org.fenmevex.moml.framework.pub.object.MOMLApplication";
	public static final String OBJ_NAME = "application";

	/**
	 * Set by each loadAppInfos call, either to the first loaded element or to an empty
	 * MOMLElement; getRelativePath reads it.
	 */
	private MOMLElement rootElement;

	private String appName = "";
	private String folderName = "";
	private String baseUrl = "";
	private String dataPath = "";
	private String startUrl = "";
	private String backgroundSound = "";
	private String updateInfoUrl = "";
	/**
	 * Replaced only by a non-empty realTimeType attribute on UPDATEINFO.
	 */
	private String realTimeType = "none";
	/**
	 * resetDefaults does not clear this, so a value from an earlier load remains if a later
	 * descriptor has no RESOLUTION tag.
	 */
	private String uiDefaultResolution;
	private String themeName = "";
	private String themeSrc = "";
	private String stringSrc = "";
	private String embedSrcCopy = "false";
	private String orientationChangeEffect = "none";
	private String requiredMomlVersion = "";
	private String packageName = "";
	private String version = "";
	private String versionName = "";
	private String device = "";
	
	/**
	 * Both network values come from the NETWORK tag and are not cleared by resetDefaults; the
	 * timeout is kept as raw text and parsed by getNetworkTimeout.
	 */
	private String networkRequestMethod;
	private String networkTimeout;

	//lock
	private boolean lockScreenVisible;
	/**
	 * Number of showLockScreen calls not yet matched by dismissLockScreen; the overlay is attached
	 * when this goes from 0 to 1 and detached when it returns to 0.
	 */
	private int lockCount = 0;
	/**
	 * Counts only progress-enabled lock requests; the delayed message is scheduled when this
	 * reaches 1, and the bar is removed when it returns to 0.
	 */
	private int progressCount = 0;
	/**
	 * Created lazily by the first showLockScreen and reused for later locks.
	 */
	private FrameLayout lockScreenLayout;
	private ProgressBar progressBar;
	/**
	 * Milliseconds before message 0 reaches lockHandler after the first progress-enabled lock.
	 */
	private long lockScreenDelay = 100;
	
	//autoFit
	private float autoFitToleranceRatio = 1.0f;
	/**
	 * Built-in image, also restored by resetDefaults and used when AUTOFIT gives no backgroundImg.
	 */
	private String autoFitBackgroundImg = "embed:/org_fenmevex_moml_framework/application/autoFitBackground.png";
	
	//app setting
	private String suppressErrorFilter = "";
	/**
	 * Pipe-separated patterns interpreted by isEnabledLog; "" enables nothing.
	 */
	private String logFilter = "";
	private String orientation = "default";
	
	/**
	 * Built with this object; showLockScreen sends it a delayed message 0, and dismissLockScreen
	 * removes pending 0 messages when the last lock ends.
	 */
	private Handler lockHandler = new AppMessageHandler(this);
	
	/**
	 * getExternalCacheDir exists from API 8, above ECLAIR_MR1. On those platforms the external
	 * cache is preferred, with a fallback to the internal cache when it is null or not a
	 * directory. Older platforms build the conventional external path by hand instead.
	 */
	private static java.io.File resolveCacheDir(Context c) {
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			java.io.File cacheDir = null;

			cacheDir = c.getExternalCacheDir();

			if(cacheDir == null || !cacheDir.isDirectory())
				cacheDir = c.getCacheDir();
			
			return cacheDir;
		}
		else {
			java.io.File root = Environment.getExternalStorageDirectory();
			// Only a path is built here; the isDirectory check below decides whether to fall back
			// to "<data dir>/cache".
			java.io.File cacheDir = new java.io.File(root, "Android/data/" + c.getPackageName() + "/cache");

			if(!cacheDir.isDirectory()) {
				root = Environment.getDataDirectory();
				cacheDir = new java.io.File(root, "cache");
			}
			
			return cacheDir;
		}
	}

	/**
	 * Package lookups fill packageName and the version fields; a NameNotFoundException leaves the
	 * versions at "". loadAppInfos(null) then fills the defaults and derived paths without loading
	 * a document.
	 */
	public MOMLApplication(MOMLContext momlContext)
	{
		super(momlContext);

		try {
			Context context = momlContext.getMomlView().getContext();
			
			packageName = context.getPackageName();

			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			
			// versionCode is an int; concatenating it with "" gives its text form, e.g. 12 becomes
			// "12".
			version = "" + packageInfo.versionCode;
			versionName = packageInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
		}
		
		loadAppInfos(null);
	}
	
	/**
	 * Restores the fields a descriptor may set. uiDefaultResolution, the network fields and
	 * suppressErrorFilter are not touched, so they carry over between loads.
	 */
	private void resetDefaults() {
		autoFitToleranceRatio = 1.0f;
		autoFitBackgroundImg = "embed:/org_fenmevex_moml_framework/application/autoFitBackground.png";
		
		appName = "";
		folderName = "";
		baseUrl = "";
		dataPath = "";
		startUrl = "";
		backgroundSound = "";
		updateInfoUrl = "";
		realTimeType = "none";
		themeName = "";
		themeSrc = "";
		embedSrcCopy = "false";
		orientationChangeEffect = "none";
		requiredMomlVersion = "";
		device = "";
		
		logFilter = "";
		orientation = "default";
		
		stringSrc = "";
	}
	
	/**
	 * Maps a missing attribute to "none", so getOrientationChangeEffect returns a value once a
	 * descriptor with ORIENTATION has been read.
	 */
	private void setOrientationChangeEffect(String orientationChangeEffect) {
		if(orientationChangeEffect == null)
			this.orientationChangeEffect = "none";
		else
			this.orientationChangeEffect = orientationChangeEffect;
	}
	
	/**
	 * Writes "<dataPath>org.fenmevex.moml.framework.application/<name>.setting", creating parent
	 * folders; any failure is reported through the context's error channel rather than thrown.
	 */
	private void saveSetting(String fileName, String data) {
		String path = getSettingsDirectory() + fileName + ".setting";
		String error = null;
		
		try {
			java.io.File file = new java.io.File(path);
			java.io.File folder = new java.io.File(file.getParent());
			folder.mkdirs();
			// createNewFile does nothing when the file already exists; the writability check that
			// follows covers both cases.
			file.createNewFile();
			
			if(!file.canWrite())
				error = "Can't write setting to file";
			else {
				// FileWriter without append truncates the file, so it holds exactly data; writing
				// "" clears a stored setting.
				FileWriter out = new FileWriter(file);
				out.write(data);
				out.flush();
				out.close();
			}
		}
		catch(Exception e) {
			error = "Can't write setting to file";
			e.printStackTrace();
		}
		
		if(error != null)
			this.getMomlContext().setError("application.setting.fileWrite", error, path);
	}
	
	/**
	 * Public static wrapper that gives code outside the class access to the private
	 * showProgressBar.
	 */
	public static void showProgressBar(MOMLApplication app) {
		app.showProgressBar();
	}
	
	public static void showLockScreen(MOMLApplication app, boolean progressEnable) {
		app.showLockScreen(progressEnable);
	}
	
	/**
	 * Each call adds one lock and, when isProgressEnable is true, one progress request.
	 * lockScreenVisible takes the flag of the latest call, which decides whether showProgressBar
	 * may add the bar.
	 */
	private void showLockScreen(boolean isProgressEnable)
	{
		lockScreenVisible = isProgressEnable;
		
		lockCount++;
		if(isProgressEnable)
			progressCount++;

		if(lockScreenLayout == null)
			lockScreenLayout = new FrameLayout(this.getWindowContext());

		if(lockCount == 1) {
			MOMLView root = this.getMomlContext().getMomlView();
			// FILL_PARENT in both directions makes the overlay cover the whole MOMLView.
			android.widget.FrameLayout.LayoutParams layoutParams = new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.FILL_PARENT, android.widget.FrameLayout.LayoutParams.FILL_PARENT);
			lockScreenLayout.setOnTouchListener(new TouchEventConsumer());
			root.addView(lockScreenLayout, layoutParams);
			lockScreenLayout.measure(0, 0);
		}
		
		// Only the first outstanding progress request schedules the message. For example, two
		// progress locks raise the count to 1 and then 2, and only the first sends message 0.
		if(progressCount == 1)
			lockHandler.sendEmptyMessageDelayed(0, lockScreenDelay);
	}

	private static void getParentPath(String path) {
		if(path == null)
			return;
		if(!path.contains("/"))
			return;

		int pos = path.lastIndexOf("/");
		String basePath = path.substring(0, pos);
	}

	public static void dismissLockScreen(MOMLApplication app, boolean isProgressEnable)
	{
		app.dismissLockScreen(isProgressEnable);
	}
	
	/**
	 * Each call must match an earlier showLockScreen with the same flag, because the counts are
	 * never clamped and lockScreenLayout must already exist. Example: show(true), show(false),
	 * dismiss(false) leaves lockCount 1 and progressCount 1, so the overlay and the bar stay.
	 */
	private void dismissLockScreen(boolean isProgressEnable)
	{
		lockCount--;
		if(isProgressEnable)
			progressCount--;

		if(progressCount == 0) {
			lockScreenVisible = false;
			lockScreenLayout.removeView(progressBar);
		}
		
		if(lockCount == 0) {
			// Cancels a progress message still pending, so the bar is not added to an overlay that
			// has already been detached.
			lockHandler.removeMessages(0);
			lockScreenVisible = false;
			
			MOMLView root = this.getMomlContext().getMomlView();
			root.removeView(lockScreenLayout);
			
			// Clears the progress bar from the overlay before the next reuse.
			lockScreenLayout.removeAllViews();
		}
	}

	/**
	 * Compares thread IDs with the main UI thread recorded on the context; the show and hide
	 * methods use this to choose between running directly and posting.
	 */
	private boolean isMainThread()
	{
		return Thread.currentThread().getId() == this.getMomlContext().mainUIThread.getId();
	}

	/**
	 * Returns null when the file cannot be read, including when it is missing, or when any
	 * exception occurs. Otherwise it returns the whole file, read in chunks of 1024 chars.
	 */
	private String readSetting(String fileName) {
		String path = getSettingsDirectory() + fileName + ".setting";
		java.io.File file = new java.io.File(path);
		FileReader in;
		try {
			if(!file.canRead())
				return null;
			
			in = new FileReader(file);
			StringBuffer fileData = new StringBuffer();
			char[] buf = new char[1024];
		
			while(true) {
				int numRead = in.read(buf);
				if(-1 == numRead)
					break;
				
				// Appends only numRead chars, so a short last chunk carries no leftover chars from
				// the previous read.
				fileData.append(String.valueOf(buf, 0, numRead));
			}
			
			String ret = fileData.toString();
			in.close();
			
			return ret;
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The bar is added only while a lock is held, the latest lock asked for progress and the
	 * overlay has no children, which prevents adding it twice. It is a 100x100 bar centered on the
	 * overlay, created once.
	 */
	private void showProgressBar()
	{
		if(lockCount > 0 && lockScreenVisible && lockScreenLayout.getChildCount() <= 0)
		{
			if(progressBar == null) 
			{
				android.widget.FrameLayout.LayoutParams layoutParams = new android.widget.FrameLayout.LayoutParams(100, 100);
				layoutParams.gravity = Gravity.CENTER;
				progressBar = new ProgressBar(this.getWindowContext());
				progressBar.setLayoutParams(layoutParams);
			}

			lockScreenLayout.addView(progressBar);
		}
	}

	private MOMLElement getRootElement() {
		return rootElement;
	}

	private String getSettingsDirectory() {
		// Plain concatenation, so the result depends on dataPath ending in a separator, as the
		// "[default]" replacement produces.
		String settingsDirectory = getDataPath() + "org.fenmevex.moml.framework.application/";
		return settingsDirectory;
	}
	
	/**
	 * Shared by all instances and built on the first getObjectApiInfo call.
	 */
	public static ObjectApiInfo objApiInfo;

	/**
	 * Script names map to Java method names. Argument counts exclude a leading CallContext:
	 * load(CallContext, String) is registered with 1, and the two runScript overloads with 1 and
	 * 2. Entries with a null Java name (url, width, height, isObject) have public methods of the
	 * same name here.
	 */
	public static ObjectApiInfo getObjectApiInfo()
	{
		if(objApiInfo == null)
		{
			objApiInfo = ObjectApiInfo.createObjectApiInfo(OBJ_NAME, "1.1.8", "1.0.2", "", MOMLApplication.class.getSuperclass());
			objApiInfo.registerProperty("logFilter", null, "1.1.6", "1.1.6", "");
			objApiInfo.registerProperty("orientation", null, "1.1.6", "1.1.6", "");
			objApiInfo.registerProperty("suppressErrorFilter", null, "1.1.6", "1.1.6", "");
			
			objApiInfo.registerMethod("url", null, false, 0, "1.1.8", "1.1.8", "");
			objApiInfo.registerMethod("name", "getAppName", 0, "1.0.2", "1.0.2", "");
			objApiInfo.registerMethod("terminate", "terminate", 0, "1.0.2", "1.0.2", "");
			objApiInfo.registerMethod("load", "load", 1, "1.1.8", "1.1.8", "");
			objApiInfo.registerMethod("runScript", "runScript", true, 1, "1.0.2", "1.0.2", "");
			objApiInfo.registerMethod("runScript", "runScript", true, 2, "1.1.6", "1.1.6", "");
			objApiInfo.registerMethod("version", "getVersion", 0, "1.0.5", "1.0.5", "");
			objApiInfo.registerMethod("versionName", "getVersionName", 0, "1.0.5", "1.0.5", "");
			objApiInfo.registerMethod("loadTheme", "loadTheme", 1, "1.0.7", "1.0.7", "");
			objApiInfo.registerMethod("themeSrc", "getThemeSrc", 0, "1.0.7", "1.0.7", "");
			objApiInfo.registerMethod("log", "log", 2, "1.1.6", "1.1.6", "");
			objApiInfo.registerMethod("width", null, 0, "1.1.6", "1.1.6", "");
			objApiInfo.registerMethod("height", null, 0, "1.1.6", "1.1.6", "");
			objApiInfo.registerMethod("isObject", null, 1, "1.1.6", "1.1.6", "");
			objApiInfo.registerMethod("packageName", "getPackageName", 0, "1.1.8", "1.1.8", "");
			
		}
		return objApiInfo;
	}

	/**
	 * Falls back in order: the NAME attribute, then the app label, then the last package segment
	 * (e.g. "org.sample.notes" gives "notes"), then "".
	 */
	public String getAppName() {
		if(MOMLMisc.isNotEmpty(appName))
			return appName;
		
		String packageName = this.getWindowContext().getPackageName();
		String applicationName = "";
		
		try {
			PackageManager packageManager = this.getWindowContext().getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);

			applicationName = (String) this.getWindowContext().getPackageManager().getApplicationLabel(packageInfo.applicationInfo);
		}
		catch (PackageManager.NameNotFoundException e) {
		}

		if(MOMLMisc.isNotEmpty(applicationName))
			return applicationName;

		if(MOMLMisc.isNotEmpty(packageName)) {
			// split takes a regex, so the dot must be escaped.
			String[] items = packageName.split("\\.");
			if(items != null && items.length > 0) {
				return items[items.length - 1];
			}
		}
		
		return "";
	}

	public String getAutoFitBackgroundImg() {
		return autoFitBackgroundImg;
	}

	public float getAutoFitToleranceRatio() {
		return autoFitToleranceRatio;
	}

	public String getBackgroundSound() {
		return backgroundSound;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public String getDataPath() {
		return dataPath;
	}

	@Override
	public String getDefaultName() {
		return OBJ_NAME;
	}

	public String getDevice() {
		return device;
	}

	public String getEmbedSrcCopy() {
		return embedSrcCopy;
	}

	public String getFolderName() {
		return folderName;
	}

	public int getLockCount() {
		return lockCount;
	}

	public String getLogFilter() {
		return logFilter;
	}

	public String getNetworkRequestMethod() {
		return this.networkRequestMethod;
	}

	/**
	 * Returns -1 when NETWORK gave no timeout or an empty one; non-numeric text makes parseInt
	 * throw NumberFormatException.
	 */
	public int getNetworkTimeout() {
		if(networkTimeout == null || networkTimeout.length() == 0)
			return -1;
		
		return Integer.parseInt(networkTimeout);
	}

	public String getOrientation() {
		return orientation;
	}

	public String getOrientationChangeEffect() {
		return orientationChangeEffect;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getRealTimeType() {
		return realTimeType;
	}

	/**
	 * Returns "embed:/" when there is no root element or its relative path is empty.
	 */
	public String getRelativePath() {
		String relativePath = null;
		
		if(getRootElement() != null)
			relativePath = getRootElement().getRelativePath();

		if(!MOMLMisc.isNotEmpty(relativePath))
			relativePath = "embed:/";
		
		return relativePath;
	}

	public String getRequiredMomlVersion() {
		return requiredMomlVersion;
	}

	public float[] getScreenSize() {
		return null;
	}

	public String getStartUrl() {
		return startUrl;
	}

	public String getSuppressErrorFilter() {
		return suppressErrorFilter;
	}

	public String getThemeName() {
		return themeName;
	}

	public String getThemeSrc() {
		return themeSrc;
	}
	
	/**
	 * Returns the same value as getThemeSrc.
	 */
	public String getThemeUrl() {
		return themeSrc;
	}

	public String getUiDefaultResolution() {
		return uiDefaultResolution;
	}

	public String getUpdateInfoUrl() {
		return updateInfoUrl;
	}

	public String getVersion() {
		return version;
	}

	public String getVersionName() {
		return versionName;
	}

	/**
	 * This is the view's current pixel height, which stays 0 until it has been laid out; width
	 * behaves the same.
	 */
	public int height() {
		return this.getMomlContext().getMomlView().getHeight();
	}

	/**
	 * Views must be changed on the UI thread, so from other threads an AppActivateTask carrying
	 * flag is posted to the main UI handler instead.
	 */
	public void hideProgressLockScreen(String flag)
	{
		if(isMainThread())
			dismissLockScreen(true);
		else
			this.getMomlContext().mainUIHandler.post(new AppActivateTask(this, flag));
	}

	public void hideTransparentLockScreen(String flag)
	{
		if(isMainThread())
			dismissLockScreen(false);
		else
			this.getMomlContext().mainUIHandler.post(new AppDeactivateTask(this, flag));
	}

	/**
	 * An empty filter gives false, and a logFilter of exactly "all" gives true. Exclusions in the
	 * first pass win over inclusions in the second, whatever their order. Example: with
	 * "net*|!net.raw", "net.raw" hits "!net.raw" and gives false, while "net.http" passes the
	 * first pass and matches the prefix "net" in the second.
	 */
	public boolean isEnabledLog(String filter) {
		boolean isMatched = false;
		
		if(!MOMLMisc.isNotEmpty(filter))
			return isMatched;
		
		if(logFilter.equals("all"))
			return true;
		
		String[] filters = logFilter.split("\\|");
		for(int i = 0; i < filters.length; i++) {
			String item = filters[i];
			// Any of these three items disables every filter, even if "all" appears elsewhere in
			// the list.
			if(item.equals("!all") || item.equals("!") || item.equals("!*"))
				return false;
			
			int len = item.length();
			if(!item.startsWith("!"))
				continue;
			
			// tmpFilter is one shorter than item, so the trailing '*' ends at len - 2
			String tmpFilter = item.substring(1);
			if(tmpFilter.endsWith("*")) {
				if(filter.startsWith(tmpFilter.substring(0, len - 2)))
					return false;
			}
			if(tmpFilter.equals(filter))
				return false;
		}
		
		// An empty logFilter splits to a single "", which matches no non-empty filter, so the
		// result is false.
		for(int i = 0; i < filters.length; i++) {
			String item = filters[i];
			if(item.equals("all") || item.equals("*"))
				return true;
			
			int len = item.length();
			if(item.endsWith("*")) {
				if(filter.startsWith(item.substring(0, len - 1)))
					return true;
			}
			if(item.equals(filter))
				return true;
		}
		
		return isMatched;
	}

	/**
	 * Named objects are checked before views found from the caller's context; a match in either
	 * gives true.
	 */
	public boolean isObject(CallContext context, String name) {
		boolean found = this.getMomlContext().getObjectManager().findObject(name) != null;
		if(found)
			return true;
		
		found = this.getMomlContext().getUIManager().findViewInContext(context, name, false) != null;
		return found;
	}

	public void load(CallContext context, String url) {
		// Clears the view's child list before loading; the URL is resolved against the calling
		// script's relative path.
		this.getMomlContext().getMomlViewInternal().getChildList().clear();

		String fullUrl = MOMLMisc.resolveUrl(context.getRelativePath(), url);
		this.getMomlContext().getMomlViewInternal().loadUrl(fullUrl);
	}

	/**
	 * Each call starts from resetDefaults, so tags missing from this descriptor fall back to
	 * defaults instead of keeping earlier values. A null or empty url loads no document; only a
	 * non-null url reads the userTheme setting.
	 */
	public void loadAppInfos(String url) 
	{
		resetDefaults();
		String currentUrl = url;
		
		CallContext callCtx = null;
		ScriptEvaluator scriptEvaluator = null;
		
		MOMLElement rootElement = null;
		if(MOMLMisc.isNotEmpty(url))
		{
			callCtx = new CallContext(this.getMomlContext().getMomlView().getRootContainer());
			scriptEvaluator = new ScriptEvaluator(this.getMomlContext(), callCtx);
			
			String newUrl = "";
			// A scheme-less URL gets an embed: prefix: "app/main.xml" gives newUrl "embed:/" and
			// currentUrl "embed:/app/main.xml". With a scheme, newUrl stays "" and currentUrl is
			// unchanged.
			if(MOMLMisc.matchesScheme(PathScheme.NONE, currentUrl)) {
				newUrl += "embed:"; 
				if(!currentUrl.startsWith("/"))
					newUrl += "/";
				
				currentUrl = newUrl + currentUrl;
			}
			
			// The loaded list must hold at least one element, because get(0) throws on an empty
			// list.
			rootElement = (MOMLElement) scriptEvaluator.loadList(newUrl, url).get(0);
			ScriptEvaluator.doNothing();
		}
		else {
			// An empty element has no items, so the loop below is skipped and only defaults and
			// derived values apply.
			rootElement = new MOMLElement();
		}
		
		this.rootElement = rootElement;
		
		int itemSize = rootElement.getItemSize();
		for (int i = 0; i < itemSize; i++) 
		{
			MOMLElement item = rootElement.getItem(i);
			// Unknown tags are ignored; a repeated tag overwrites the values set by an earlier
			// one.
			if(item.getName().equals("NAME"))
			{
				appName = item.getAttrValue("name");
				folderName = item.getAttrValue("appFolder");
			}
			else if(item.getName().equals("BASE"))
			{
				baseUrl = item.getAttrValue("url");
			}
			else if(item.getName().equals("DATAPATH"))
			{
				dataPath = item.getAttrValue("path");
			}
			else if(item.getName().equals("START"))
			{
				startUrl = item.getAttrValue("url");
				backgroundSound = item.getAttrValue("backgroundSound");
				getParentPath(startUrl);
			}
			else if (item.getName().equals("UPDATEINFO")) 
			{
				updateInfoUrl = item.getAttrValue("url");
				String newType = item.getAttrValue("realTimeType");
				if(MOMLMisc.isNotEmpty(newType))
					realTimeType = newType;
			}
			else if(item.getName().equals("RESOLUTION"))
			{
				uiDefaultResolution = item.getAttrValue("resolution");
			}
			else if(item.getName().equals("THEME"))
			{
				themeName = item.getAttrValue("default");
				// Only null triggers these fallbacks; an empty "default" attribute is kept as "".
				if(themeName == null)
					themeName = item.getAttrValue("android");
				if(themeName == null)
					themeName = "default";

				themeSrc = item.getAttrValue("src");
			}
			else if(item.getName().equals("REQUIRED"))
			{
				requiredMomlVersion = item.getAttrValue("moml");
				device = item.getAttrValue("device");
			}
			else if (item.getName().equals("ORIENTATION")) 
			{
				String newType = item.getAttrValue("effect");
				setOrientationChangeEffect(newType);

				newType = item.getAttrValue("type");
				// Applies the orientation to the activity at once; unknown values leave
				// orientation at the "default" set by resetDefaults.
				this.setOrientation(newType);
			}
			else if (item.getName().equals("AUTOFIT")) 
			{
				try {
					String value = item.getAttrValue("toleranceRatio");
					// The attribute is a percentage, so "85" gives 0.85. A missing value throws
					// inside parseFloat, and a non-numeric one fails to parse; both are caught and
					// give 1.0.
					autoFitToleranceRatio = Float.parseFloat(value) / 100f;
				}
				catch(Exception e) {
					autoFitToleranceRatio = 1.0f;
				}
				
				String bgImg = item.getAttrValue("backgroundImg");
				if(!MOMLMisc.isNotEmpty(bgImg))
					bgImg = "embed:/org_fenmevex_moml_framework/application/autoFitBackground.png";
				
				autoFitBackgroundImg = bgImg;
			}
			else if (item.getName().equals("NETWORK")) 
			{
				networkRequestMethod = item.getAttrValue("requestMethod");
				networkTimeout = item.getAttrValue("timeout");
			}
			else if (item.getName().equals("DEBUG")) 
			{
				// These use the default-value overload, so absent attributes give "false" and ""
				// instead of null.
				embedSrcCopy = item.getAttrValue("embedSrcCopy", "false");
				suppressErrorFilter = item.getAttrValue("suppressError", "");
				logFilter = item.getAttrValue("log", "");
			}
			else if (item.getName().equals("STRING"))
			{
				stringSrc = item.getAttrValue("src");
			}
		}			
		
		if(!MOMLMisc.isNotEmpty(baseUrl))
			baseUrl = MOMLMisc.getParentPath(currentUrl);
		
		if(!MOMLMisc.isNotEmpty(dataPath))
			dataPath = "[default]";
		
		// With no appFolder attribute, the app label becomes the folder name.
		if(!MOMLMisc.isNotEmpty(folderName)) {
			try {
				PackageManager packageManager = this.getWindowContext().getPackageManager();
				PackageInfo packageInfo = packageManager.getPackageInfo(this.getWindowContext().getPackageName(), 0);

				String applicationName = (String) this.getWindowContext().getPackageManager().getApplicationLabel(packageInfo.applicationInfo);
				folderName = applicationName;
			}
			catch (PackageManager.NameNotFoundException e) {
			}
		}
		
		if(!MOMLMisc.isNotEmpty(folderName))
			folderName = "UnknownPackageName";
		
		String cachePath = null;
		java.io.File cacheDir = resolveCacheDir(this.getWindowContext());
		if(cacheDir != null)
			cachePath = cacheDir.getAbsolutePath();

		// Example: cachePath "/c" and folderName "Notes" turn "[default]" into "/c/Notes/MOML/".
		if(cachePath != null)
			dataPath = dataPath.replace("[default]", cachePath + "/" + folderName + "/MOML/");
		else {
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
			dataPath = dataPath.replace("[default]", path + folderName + "/MOML/");
		}
		
		if(url != null)
		{
			// The stored theme is used only if it resolves to an existing resource; otherwise the
			// setting is cleared so the lookup is not repeated on later loads.
			String userTheme = readSetting("userTheme");
			
			if(MOMLMisc.isNotEmpty(userTheme)) {
				String fullPath = MOMLMisc.resolveUrl(this.getRelativePath(), userTheme);
				
				if(this.getMomlContext().getResFileManager().isResourceExist(fullPath))
					themeSrc = userTheme;
				else {
					saveSetting("userTheme", "");
					MomlLog.logDebug("MOMLApplication", "userTheme ('" + userTheme + "') file not found.");
				}
			}
		}

		if(MOMLMisc.isNotEmpty(stringSrc))
		{
			// Errors are suppressed while string resources load, and the previous suppression
			// state is restored afterwards.
			boolean oldValue = this.getMomlContext().getErrorManager().setErrorSuppressed(true);

			callCtx = new CallContext(this.getMomlContext().getMomlView().getRootContainer());
			MOMLRes momlRes = this.getMomlContext().getObjectManager().res;

			// stringSrc is first passed through the script string parser and then resolved against
			// the app's relative path.
			String stringSrc2 = ScriptEvaluator.parseString(this.getMomlContext(), callCtx, this.stringSrc);
			momlRes.load(callCtx, MOMLMisc.resolveUrl(this.getRelativePath(), stringSrc2));

			this.getMomlContext().getErrorManager().setErrorSuppressed(oldValue);
		}
		
		
	}
	
	/**
	 * Persists src as the userTheme setting, which loadAppInfos reads back when given a URL, then
	 * clears the child list and reloads the current URL.
	 */
	public void loadTheme(String src)
	{
		this.getMomlContext().getMomlViewInternal().getChildList().clear();
		
		saveSetting("userTheme", src);

		String url = this.getMomlContext().getMomlViewInternal().getCurrentUrl();
		this.getMomlContext().getMomlViewInternal().loadUrl(url);
	}

	public void log(String filter, String message) {
		if(this.isEnabledLog(filter)) {
			// Filter "net" with message "ok" produces "[net] ok"; it goes to the log handler and
			// to the debug log only if isEnabledLog allows it.
			String log = "[" + filter + "] " + message;
			MOMLLogHandler.notifyLog("application", "MOMLLOG", log);
			MomlLog.logDebug("MOMLLOG", log);
		}
	}

	/**
	 * Runs the script in a new CallContext built around the view named by position; returns null
	 * when no such view is found from the caller's context.
	 */
	public String runScript(CallContext context, String position, String script) {
		MOMLUIFrameLayout layout = this.getMomlContext().getUIManager().findViewInContext(context, position, false);
		
		if(layout != null) {
			CallContext ctx = new CallContext(layout, layout, true);
			
			return ScriptEvaluator.evalScript(ctx, script);
		}
		else {
			return null;
		}
	}

	/**
	 * Evaluates the script in the caller's own context.
	 */
	public String runScript(CallContext context, String script) {
		return ScriptEvaluator.evalScript(context, script);
	}

	public void setLogFilter(String logFilter) {
		this.logFilter = logFilter;
	}

	/**
	 * Null input or no activity for this view leaves everything unchanged. Names are matched by
	 * case-sensitive suffix: "landscape" gives SENSOR_LANDSCAPE and "defaultLandscape" gives fixed
	 * LANDSCAPE. "default" restores the screenOrientation declared for the activity in its
	 * manifest.
	 */
	public void setOrientation(String orientation) {
		if(orientation == null)
			return;

		Activity activity = MOMLContextManager.getInstance().getActivity(this.getMomlContext().getMomlView());
		if(activity == null)
			return;
		
		int currentOrientation = activity.getRequestedOrientation();
		int newOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		
		if (orientation.equals("default")) 
		{
			try 
			{
				PackageManager pm = activity.getPackageManager();
				newOrientation = pm.getActivityInfo(activity.getComponentName(), PackageManager.GET_ACTIVITIES).screenOrientation;
			} 
			catch (PackageManager.NameNotFoundException e) 
			{
				e.printStackTrace();
				return;
			}
		}
		else if(orientation.endsWith("defaultLandscape"))
		{
			newOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		else if(orientation.endsWith("defaultPortrait"))
		{
			newOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		else if(orientation.endsWith("landscape"))
		{
			newOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
		}
		else if(orientation.endsWith("portrait"))
		{
			newOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
		}
		else if(orientation.endsWith("all"))
		{
			newOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
		}
		else
		{
			// An unrecognised name returns before the field is stored, so getOrientation keeps the
			// last value that was applied.
			return;
		}

		this.orientation = orientation;
		activity.setRequestedOrientation(newOrientation);
	}

	public void setSuppressErrorFilter(String suppressErrorFilter) {
		this.suppressErrorFilter = suppressErrorFilter;
	}

	/**
	 * Like hideProgressLockScreen, but adds a progress-enabled lock; from other threads it posts
	 * an AppEnableTask instead.
	 */
	public void showProgressLockScreen(String flag)
	{
		if(isMainThread())
			showLockScreen(true);
		else
			this.getMomlContext().mainUIHandler.post(new AppEnableTask(this, flag));
	}

	/**
	 * Adds a lock without progress; from other threads it posts an AppDisableTask carrying flag.
	 */
	public void showTransparentLockScreen(String flag)
	{
		if(isMainThread())
			showLockScreen(false);
		else
			this.getMomlContext().mainUIHandler.post(new AppDisableTask(this, flag));
	}

	public void terminate() {
		// The window context must be an Activity; any other context makes the cast throw
		// ClassCastException.
		Activity activity = (Activity) this.getWindowContext();
        activity.finish();
	}

	/**
	 * Returns the URL the view currently shows, which loadTheme also reloads.
	 */
	public String url() {
		return this.getMomlContext().getMomlViewInternal().getCurrentUrl();
	}

	public int width() {
		return this.getMomlContext().getMomlView().getWidth();
	}
}
