/*
 * Wraps an Android WebView in a framework frame layout. The constructor creates the WebView, its
 * client and a progress indicator. onInitialUpdate configures settings and cookies, builds the
 * view tree, adds floating navigation buttons and finally loads the "src" attribute. Listener and
 * client classes in another package reach private state through the static accessors and call back
 * into instance methods, for example to hand off media, save downloads and report progress. The
 * buttons and chromeClient exist only after onInitialUpdate, so backForward and animateAllButtons
 * depend on it having run. A static cache path and a static map keyed by instance are shared by
 * every instance for URI-safe file copies.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.core.framework.StateDrawables;
import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.core.framework.FileUtils;
import org.fenmevex.moml.core.framework.WebViewDownloadListener;
import org.fenmevex.moml.core.framework.ForwardClickListener;
import org.fenmevex.moml.core.framework.BackClickListener;
import org.fenmevex.moml.core.framework.RefreshClickListener;
import org.fenmevex.moml.core.framework.ToggleClickListener;
import org.fenmevex.moml.core.framework.WebViewRefreshListener;
import org.fenmevex.moml.core.framework.ShowAnimationListener;
import org.fenmevex.moml.core.framework.HideAnimationListener;
import org.fenmevex.moml.core.framework.LoadingProgressRunnable;
import org.fenmevex.moml.core.framework.WebViewChromeClient;
import org.fenmevex.moml.core.framework.WebViewProgressBar;
import org.fenmevex.moml.core.framework.ActivityLifecycleHandler;
import org.fenmevex.moml.core.framework.LayoutFrame;
import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.core.framework.FullySkippingInputStream;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.IMOMLBaseActivityProxy;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.util.MOMLColor;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIWebView extends AttributedFrameLayout implements MOMLWebViewClientInterface {
	/**
	 * Attribute name and bracketed values for the alert title; of these, only the name and the
	 * default value are used in this class, by getDefaultAttrValue.
	 */
	public static String ATTR_alertTitle = "alertTitle";
	public static String ATTR_alertTitle_default = "[default]";
	public static String ATTR_alertTitle_host = "[host]";
	public static String ATTR_alertTitle_scheme = "[scheme]";
	public static String ATTR_alertTitle_title = "[title]";

	/**
	 * Raw "clientControl" attribute; the string "false" hides the toggle button in
	 * onInitialUpdate.
	 */
	private String clientControl = "";
	private WebView webView = null;
	private WebViewClient webViewClient = null;
	private MOMLWebViewLoadingProgress loadingProgress = null;
	/**
	 * Set by clear() to whatever URL the WebView reports right after loading about:blank. While it
	 * is non-null, back() returns false and canBack() returns "false"; onHistoryCleared resets it
	 * to null.
	 */
	private String currentUrl;
	private WebViewChromeClient chromeClient;
	/**
	 * Holds forward, back and refresh, in that order (indices 0, 1, 2); the toggle button is kept
	 * out so it is not faded with them.
	 */
	private ArrayList controlButtons;
	private Button backButton;
	private Button forwardButton;
	private Button toggleButton;
	private MOMLWebViewClient momlWebViewClient;
	private FrameLayout progressContainer;
	private boolean hasPendingLoad = false;
	/**
	 * Read and written only through the static isToggled/setToggled accessors.
	 */
	private boolean toggled = false;
	private FrameLayout customViewContainer;

	/**
	 * These bitmaps are decoded from assets during field initialization, after the superclass
	 * constructor has run; getImageResource yields null for any asset it cannot open or decode.
	 */
	private final Bitmap btn1Off = getImageResource("org_fenmevex_moml_framework/webview_controller/img/web_btn1_off.png");
	private final Bitmap btn1On = getImageResource("org_fenmevex_moml_framework/webview_controller/img/web_btn1_on.png");
	private final Bitmap backOff = getImageResource("org_fenmevex_moml_framework/webview_controller/img/web_back_off.png");
	private final Bitmap backOn = getImageResource("org_fenmevex_moml_framework/webview_controller/img/web_back_on.png");
	private final Bitmap refreshOff = getImageResource("org_fenmevex_moml_framework/webview_controller/img/web_refresh_off.png");
	private final Bitmap refreshOn = getImageResource("org_fenmevex_moml_framework/webview_controller/img/web_refresh_on.png");
	private final Bitmap forwardOff = getImageResource("org_fenmevex_moml_framework/webview_controller/img/web_forward_off.png");
	private final Bitmap forwardOn = getImageResource("org_fenmevex_moml_framework/webview_controller/img/web_forward_on.png");
	private final Bitmap agoInert = getImageResource("org_fenmevex_moml_framework/webview_controller/img/web_ago_inert.png");
	private final Bitmap backInert = getImageResource("org_fenmevex_moml_framework/webview_controller/img/web_back_inert.png");

	private SwipeRefreshLayout refreshLayout = null;
	private ActivityLifecycleHandler activityLifecycleHandler;
	/**
	 * Created during field initialization but attached to the WebView only in onInitialUpdate.
	 */
	private DownloadListener downloadListener = new WebViewDownloadListener(MOMLUIWebView.this);
	/**
	 * Time in milliseconds of the last progress update posted by reportProgress; it drives the 100
	 * ms throttle.
	 */
	private long lastProgressTime = 0;

	/**
	 * Lazily built by getObjectApiInfo and shared by all instances.
	 */
	public static ObjectApiInfo objApiInfo = null;
	
	/**
	 * Creates the WebView, a client wrapping no delegate, the progress bar and a swipe-refresh
	 * container. Nothing is configured or loaded here; that happens in onInitialUpdate.
	 */
	public MOMLUIWebView(MOMLContext comContext, MOMLUIFrameLayout parent,
			ComponentElement uiElement) {
		super(comContext, parent, uiElement);
		this.webView = createWebView(getWindowContext());
		// createWebViewClient also stores the client in momlWebViewClient, which getUrlDelay and
		// setChildElement rely on.
		this.webViewClient = createWebViewClient(null);
		this.loadingProgress = createLoadingProgress();

		// The refresh layout is always created, but it holds the WebView only when canSwipeRefresh
		// is "enabled".
		refreshLayout = new SwipeRefreshLayout(getWindowContext());
		refreshLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
	}

	private MOMLWebViewLoadingProgress createLoadingProgress() {
		return new WebViewProgressBar(this);
	}	

	/**
	 * Static accessors for the listeners and clients in core.framework.
	 */
	public static WebView getInnerWebView(MOMLUIWebView v) {
		return v.webView;
	}

	public static Button getToggleButton(MOMLUIWebView v) {
		return v.toggleButton;
	}

	/**
	 * The checked icon is the "off" bitmap and the unchecked icon is the "on" bitmap;
	 * onInitialUpdate starts the toggle with the "on" bitmap.
	 */
	public static Bitmap getCheckedIcon(MOMLUIWebView v) {
		return v.btn1Off;
	}

	public static Bitmap getUncheckedIcon(MOMLUIWebView v) {
		return v.btn1On;
	}

	public static boolean isToggled(MOMLUIWebView v) {
		return v.toggled;
	}

	public static void setToggled(MOMLUIWebView v, boolean toggled) {
		v.toggled = toggled;
	}

	/**
	 * Fades the three control buttons in or out; the toggle button itself is not animated.
	 */
	public static void updateToggleState(MOMLUIWebView v, boolean fadeIn) {
		v.animateAllButtons(fadeIn);
	}

	public static FrameLayout getCustomViewContainer(MOMLUIWebView v) {
		return v.customViewContainer;
	}

	public static void setCustomViewContainer(MOMLUIWebView v, FrameLayout container) {
		v.customViewContainer = container;
	}

	public static String getClearHistoryUrl(MOMLUIWebView v) {
		return v.currentUrl;
	}

	public static void onHistoryCleared(MOMLUIWebView v) {
		v.currentUrl = null;
	}

	/**
	 * True only when openMediaIntent started an external player for the URL.
	 */
	public static boolean isDownloadHandled(MOMLUIWebView v, String url, String mimeType) {
		return v.openMediaIntent(url, mimeType);
	}

	public static void onDownloadComplete(MOMLUIWebView v, String url, String outputfile, String mimetype) {
		v.handleDownloadedFile(url, outputfile, mimetype);
	}

	public static void downloadFile(MOMLUIWebView v, String at, String to) {
		v.downloadFile(at, to);
	}

	// Throttles progress updates to one per 100 ms, always letting 100% through.
	private void reportProgress(int progress) {
		// Example: if the last post was at t=1000, progress 40 at t=1050 is dropped (50 ms gap),
		// and progress 45 at t=1101 is posted. The update is queued on the view's handler rather
		// than run inline.
		long currentTime = System.currentTimeMillis();
		if (progress == 100 || (currentTime - lastProgressTime) > 100) {
			lastProgressTime = currentTime;
			getHandler().postDelayed(new LoadingProgressRunnable(this, progress), 0);
		}
	}

	/**
	 * Hides the button at once, then runs a 200 ms alpha animation on it. The attached Show/Hide
	 * listener receives the animation callbacks, so any later visibility change is left to that
	 * listener.
	 */
	private void animateButton(int index, boolean fadeIn){
		Button button =(Button) controlButtons.get(index);
		button.setVisibility(View.GONE);
		Animation prevAnimation;
		AnimationSet anim = new AnimationSet(false);

		if (fadeIn) 
		{
			prevAnimation = new AlphaAnimation(0.0f, 1.0f);
			prevAnimation.setDuration(200);
			prevAnimation.setAnimationListener(new ShowAnimationListener().attachButton(button));
			// Fill-after is set only for fade-in, so the button stays fully opaque after the
			// animation ends.
			anim.setFillAfter(true);
		}
		else
		{
			prevAnimation = new AlphaAnimation(1.0f, 0.0f);
			prevAnimation.setDuration(200);
			prevAnimation.setAnimationListener(new HideAnimationListener().attachButton(button));
		}

		anim.addAnimation(prevAnimation);
		button.startAnimation(anim);
	}

	/**
	 * Calls setLayerType reflectively so the lookup fails softly where the method is absent; each
	 * failure is only printed. updateImage uses this for translucent backgrounds below API 16.
	 */
	private static void setSoftwareLayer(View target) {
		Class<? extends View> targetClass = target.getClass();
		try {
			Method setLayerType = targetClass.getMethod("setLayerType", Integer.TYPE, Paint.class);
			setLayerType.invoke(target, View.LAYER_TYPE_SOFTWARE, null);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}		

	/**
	 * Shows a toast, then opens the saved file with an ACTION_VIEW intent. For .gul, .apk, .mp4
	 * and .zip names the MIME type is replaced by a fixed type; otherwise the caller's type is
	 * kept.
	 */
	private void handleDownloadedFile(String url, String outputfile, String mimetype) {
		Toast.makeText(getWindowContext(), "\"" + MOMLMisc.getFileName(outputfile) + "\" is downloaded", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);

		try {
			File downLoadfile = new File(outputfile);
			Uri uri;
			// Example: "/sdcard/app.apk" is opened as "application/vnd.android.package-archive"
			// whatever type the server sent.
			if(downLoadfile.getName().endsWith(".gul")){
				uri = Uri.fromFile(downLoadfile);
				mimetype = "application/gul"; 
			}else if(downLoadfile.getName().endsWith(".apk")){
				uri = Uri.fromFile(downLoadfile);
				mimetype = "application/vnd.android.package-archive";
			} else if (downLoadfile.getName().endsWith(".mp4")) {
				uri = Uri.fromFile(downLoadfile);
				mimetype = "video/mp4"; 
			} else if (downLoadfile.getName().endsWith(".zip")) {
	                uri = Uri.fromFile(downLoadfile); 
	                mimetype = "application/zip"; 
		    } else {
				   // Only the fallback branch adds the read-permission grant flag.
				   intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				   uri = Uri.fromFile(downLoadfile);
			}
			intent.setDataAndType(uri, mimetype);
			((Activity)getWindowContext()).startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getWindowContext(), "Can't find application for " + url, Toast.LENGTH_SHORT).show();
		}
	}

	private void animateAllButtons(boolean fadeIn){
		for(int i = 0; i < controlButtons.size(); i++)
		{
			animateButton(i,fadeIn);
		}
	}

	// Opens streaming media in an external player; PDFs are never handed off here.
	private boolean openMediaIntent(String url, String mimeType) {
		String extension = MOMLMisc.getFileExtension(url);
		// A PDF, detected by MIME type or by URL extension, returns false at once, so no player is
		// started for it.
		if (MOMLMisc.equalsOrBothEmpty(mimeType, "application/pdf") || extension.equalsIgnoreCase("pdf"))
			return false;
		// The MIME type must match one of these streaming or video types, ignoring case. For
		// example, "VIDEO/MP4" matches, while "video/x-flv" returns false.
		if (!MOMLMisc.equalsIgnoreCaseSafe(mimeType, "application/vnd.apple.mpegurl") &&
				!MOMLMisc.equalsIgnoreCaseSafe(mimeType, "application/sdp") &&
				!MOMLMisc.equalsIgnoreCaseSafe(mimeType, "application/x-mpegURL") &&
				!MOMLMisc.equalsIgnoreCaseSafe(mimeType, "audio/mpegurl") &&
				!MOMLMisc.equalsIgnoreCaseSafe(mimeType, "audio/x-mpegurl") &&
				!MOMLMisc.equalsIgnoreCaseSafe(mimeType, "video/3gp") &&
				!MOMLMisc.equalsIgnoreCaseSafe(mimeType, "video/3gpp") &&
				!MOMLMisc.equalsIgnoreCaseSafe(mimeType, "video/3gpp2") &&
				!MOMLMisc.equalsIgnoreCaseSafe(mimeType, "video/avi") &&
				!MOMLMisc.equalsIgnoreCaseSafe(mimeType, "video/MP2T") &&
				!MOMLMisc.equalsIgnoreCaseSafe(mimeType, "video/mp4") &&
				!MOMLMisc.equalsIgnoreCaseSafe(mimeType, "video/mpeg4") &&
				!MOMLMisc.equalsIgnoreCaseSafe(mimeType, "video/ogg") &&
				!MOMLMisc.equalsIgnoreCaseSafe(mimeType, "video/quicktime") &&
				!MOMLMisc.equalsIgnoreCaseSafe(mimeType, "video/webm") &&
				!MOMLMisc.equalsIgnoreCaseSafe(mimeType, "video/x-ms-wmv") &&
				!MOMLMisc.equalsIgnoreCaseSafe(mimeType, "video/x-msvideo") &&
				!MOMLMisc.equalsIgnoreCaseSafe(mimeType, "video/x-msvideo") &&
				!MOMLMisc.equalsIgnoreCaseSafe(mimeType, "video/x-m4v"))

			return false;
		// The remote URL itself is handed to the viewer, so nothing is saved locally on this path.
		// Exceptions from startActivity are not caught here.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(Uri.parse(url), mimeType);
		((Activity)getWindowContext()).startActivity(intent);
		return true;
	}

	/**
	 * Streams the URL into the file path "to" in 32 KB chunks and reports a percentage after each
	 * chunk, computed from the Content-Length header. IO and URL errors are swallowed after
	 * logging.
	 */
	private void downloadFile(String at, String to) {
		try {
			URL url = new URL(at);
			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection(); 
			int size = urlConnection.getContentLength();

			byte[] buf = new byte[32 * 1024];
			int downloadSize = 0;

			InputStream is = new BufferedInputStream(urlConnection.getInputStream());
			OutputStream os = new BufferedOutputStream(new FileOutputStream(to));

			while (true) {
				int readCount = is.read(buf);
				if (readCount < 0) break;
				downloadSize += readCount;

				os.write(buf, 0, readCount);
				// Example: with Content-Length 200000, after 65536 bytes the report is
				// 65536*100/200000 = 32.
				reportProgress(downloadSize * 100 / size); 
			}
			is.close();
			os.close();
			urlConnection.disconnect();
		} catch(MalformedURLException mfue) {
			mfue.getMessage();
		} catch(IOException ioe) {
			ioe.getMessage();
			ioe.printStackTrace();
		}
		// Runs after success or error; since reportProgress never throttles 100, the final update
		// is always posted.
		reportProgress(100);
	}

	/**
	 * The order matters. A pending clear() blocks navigation first, then an open full-screen
	 * custom view is closed in place of going back, and only then is WebView history used. Returns
	 * true when the back action was consumed.
	 */
	public boolean back() {
		if (currentUrl != null) return false;

		if (chromeClient != null && chromeClient.hasCustomView()) {
			chromeClient.exitCustomView();
			return true;
		}

		boolean canGoBack = webView.canGoBack();
		if (canGoBack) webView.goBack();
		return canGoBack;
	}

	/**
	 * Rebuilds the back and forward button backgrounds from the current history. The back button
	 * gets active bitmaps and is enabled only when canBack() is "true"; otherwise it shows the
	 * inert image and is disabled.
	 */
	public void backForward() {
		if (canBack().equals("true")) {
			StateDrawables sd = new StateDrawables();
			StateListDrawable states = sd.createFocusStateDrawable(new BitmapDrawable(backOn), new BitmapDrawable(backOff) );
			backButton.setBackgroundDrawable(states);
			backButton.setEnabled(true);
		} else {
			StateDrawables sd = new StateDrawables();
			StateListDrawable statesBck = sd.createFocusStateDrawable(new BitmapDrawable(agoInert), new BitmapDrawable(agoInert) );
			backButton.setBackgroundDrawable(statesBck);
			backButton.setEnabled(false);
		}
		
		BitmapDrawable bdOn;
		BitmapDrawable bdOff;
		if (canForward().equals("true")) {
			StateDrawables sd = new StateDrawables();
			bdOn=new BitmapDrawable(forwardOn);
			bdOff=new BitmapDrawable(forwardOff);
		} else {
			StateDrawables sd = new StateDrawables();
			bdOn=new BitmapDrawable(backInert);
			bdOff=new BitmapDrawable(backInert);
		}
		StateListDrawable states = StateDrawables.createFocusStateDrawable(bdOn,bdOff);
		forwardButton.setBackgroundDrawable(states);
		forwardButton.setEnabled(true);
	}

	/**
	 * String form of back()'s decision for the script API, checked in the same order.
	 */
	public String canBack() {
		if (currentUrl != null) return "false";
		if (chromeClient != null && chromeClient.hasCustomView()) return "true";
		return webView.canGoBack() ? "true" : "false";
	}

	public String canForward() {
		return webView.canGoForward() ? "true" : "false";
	}

	/**
	 * Loads about:blank, drops history, records the reported URL in currentUrl to block back
	 * navigation, then refreshes the buttons.
	 */
	public void clear() {
		webView.loadUrl("about:blank");
		webView.clearHistory();
		currentUrl = webView.getUrl();
		backForward();
	}

	public void clearHistory() {
		webView.clearHistory();
		backForward();
	}

	/**
	 * Both fields are static, so the cache directory and the per-instance map are shared by all
	 * web views in the process.
	 */
	private static String cacheRootPath;
	private static HashMap uriEncodeSafeFiles = new HashMap();
	/**
	 * Removes this instance's entry and deletes the whole cache directory once no instance has an
	 * entry. It does nothing until a cache path has been computed.
	 */
	public void clearUriEncodeSafeFiles() {
		if (cacheRootPath != null) {
			uriEncodeSafeFiles.remove(this);
			if (uriEncodeSafeFiles.size() == 0)
				FileUtils.deleteDirectory(cacheRootPath);
		}
	}

	// Copies a file whose path needs URI escaping to a cache file with a safe name.
	public String createUriEncodeSafeFile(String orgFilepath) {
		File uriFile = new File(orgFilepath);
		// If the encoded path has no "%", the path needs no escaping and the original is returned
		// with nothing copied; "/sdcard/a.html" is returned as is, while "/sdcard/my file.html"
		// encodes a "%20" and is copied.
		String encodedUrl = Uri.fromFile(uriFile).getEncodedPath();
		if (encodedUrl.indexOf("%") < 0) return orgFilepath;

		// The cache root is chosen once, on the first call that needs a copy, and reused by every
		// instance afterwards.
		if (cacheRootPath == null) {
			File cacheDir = null;
			// ECLAIR_MR1 is API 7. Later levels use the app's external cache and fall back to
			// internal cache; earlier ones build the external path by hand.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
				cacheDir = getContext().getExternalCacheDir();
				if (cacheDir == null || !cacheDir.isDirectory())
					cacheDir = getContext().getCacheDir();
			} else {
				cacheDir = new File(Environment.getExternalStorageDirectory(), ("Android/data/" + getContext().getPackageName() + "/cache"));
				if (!cacheDir.isDirectory())
					cacheDir = new File(Environment.getDataDirectory(), "cache");
			}
			cacheDir = new File(cacheDir, "uriEncodeSafeFileCache");
			cacheRootPath = cacheDir.getAbsolutePath();
		}

		// Example: "my file#1.html" encodes to "my%20file%231.html", then becomes
		// "my_file%231.html" and finally "my_filex231.html", a name with no escapes.
		String fileName = Uri.encode(MOMLMisc.getFileName(orgFilepath));
		fileName = fileName.replace("%20", "_");
		fileName = fileName.replace("%", "x");
		String safeFilepath = cacheRootPath + "/" + fileName;
		File file;
		// Each collision retries from the original encoded name with a counter: "a.html" exists,
		// so "a(1).html" is tried, then "a(2).html", and so on.
		for (int counterFileName = 0; ; counterFileName++) {
			file = new File(safeFilepath);
			if (file.exists() == false) break;
			String fileBaseName = MOMLMisc.getFileBaseName(fileName);
			String fileExt = MOMLMisc.getFileExtension(fileName);
			safeFilepath = cacheRootPath + "/" + fileBaseName + "(" + (counterFileName + 1) + ")." + fileExt;
		}

		FileUtils.makeParentDirs(safeFilepath);
		// Because taken names get a new suffix, each call makes a fresh copy even for a path
		// already copied.
		FileUtils.copyFile(orgFilepath, safeFilepath);

		// Ensures this instance has an entry in the shared map; clearUriEncodeSafeFiles counts
		// entries before deleting the directory.
		ArrayList list = (ArrayList)uriEncodeSafeFiles.get(this);
		if (list == null) {
			list = new ArrayList();
			uriEncodeSafeFiles.put(this, list);
		}

		return safeFilepath;
	}

	/**
	 * Also stores the client in chromeClient, which back() and canBack() query for a custom view.
	 * Before onInitialUpdate it is null and those checks are skipped.
	 */
	protected WebChromeClient createWebChromeClient(WebChromeClient webChromeClient) {
		return chromeClient = new WebViewChromeClient(this, webChromeClient);
	}

	protected WebView createWebView(Context context) {
		return new WebView(context);
	}

	protected WebViewClient createWebViewClient(WebViewClient webViewClient) {
		return momlWebViewClient = new MOMLWebViewClient(webViewClient, getMomlContext(), this, this);
	}

	@Override
	public void destroyView() {
		(getMomlContext()).getActionHistoryManager().removeEntry("WEBVIEW_PAGE", this);
		onPauseWebView();
		webView.destroy();
		if (activityLifecycleHandler != null && MOMLContextManager.getInstance().getActivity(getMomlContext().getMomlView()) instanceof IMOMLBaseActivityProxy)		{
			((IMOMLBaseActivityProxy)MOMLContextManager.getInstance().getActivity(getMomlContext().getMomlView())).unregisterActivityLifecycleCallbacks(activityLifecycleHandler);
		}
		super.destroyView();
	}

	/**
	 * Scales relative to a 1.5 density. Example: 150 at density 3.0 gives 150/1.5*3 = 300; at
	 * density 1.5 the value is unchanged.
	 */
	public int dpFromPixel(int pixel) {
		float scale = getMomlContext().getMomlView().getResources().getDisplayMetrics().density;
		return (int)(pixel / 1.5f * scale);
	}

	public void forward() {
		if (webView.canGoForward()) webView.goForward();
	}

	@Override
	protected String getDefaultAttrValue(String name) {
		if (name.equals("loadingIndicator")) {
			return "progressBar";
		} else if (name.equals("onBackKey")) {
			return "caller.back";
		} else if (name.equals(ATTR_alertTitle)) {
			return ATTR_alertTitle_default;
		} 
		else if (name.equals("onCreateWindow")) {
			return "";
		}
		return super.getDefaultAttrValue(name);
	}


	/**
	 * Opens the asset and decodes it through FullySkippingInputStream. Any exception, such as a
	 * missing asset, is printed and yields null.
	 */
	public Bitmap getImageResource(String assetPath) {
		try {
			InputStream inputStream;

			inputStream = getWindowContext().getAssets().open(assetPath);

			if(inputStream != null) {
				return BitmapFactory.decodeStream(new FullySkippingInputStream(inputStream));
			}
			else return null;

		} catch (Exception e) {		
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public View getImgView() {
		return webView;
	}

	public MOMLWebViewLoadingProgress getLoadingProgress() {
		return loadingProgress;
	}

	public String getSrc() {
		return getAttrValue("src");
	}

	public String getSupportZoom() {
		return (webView.getSettings().supportZoom()) ? "true" : "false";
	}

	public String getUrl() {
		return getWebView().getUrl();
	}

	public final int getUrlDelay(String url) {
		return momlWebViewClient.getUrlDelay(url);
	}


	public WebView getWebView() {
		return webView;
	}

	public boolean isAgate() {
		return false;
	}

	/**
	 * Boolean wrappers over canBack/canForward, kept for older scripts; getObjectApiInfo registers
	 * both with a "1.1.2" third version string.
	 */
	@Deprecated
	public boolean isBack() {
		return canBack().equals("true");
	}

	@Deprecated
	public boolean isForward() {
		return canForward().equals("true");
	}

	/**
	 * Only strings starting with "javascript:" are run; anything else is silently ignored.
	 */
	public void javaScript(String src){
		if (src.startsWith("javascript:")) {
			if (webView != null) {
				webView.loadUrl(src);
			}
		}
	}

	public void loadData(String data, String mimeType, String encoding) {
		webView.loadData(data, mimeType, encoding);
	}

	/**
	 * Only ONLOADRESOURCE has an effect: it refreshes the back/forward buttons on each resource
	 * load. The other statuses are accepted and ignored.
	 */
	@Override
	public void notifyStatus(String status) {
		if (status.equals("ONLOADRESOURCE")) {
			backForward();
		} else if (status.equals("ONFORMRESUBMISSION")) {
		} else if (status.equals("ONPAGESTARTED")) {
		} else if (status.equals("ONPAGEFINISHED")) {
		}
	}

	@Override
	public final void onInitialUpdate() {
		super.onInitialUpdate();

		if (MOMLContextManager.getInstance().getActivity(getMomlContext().getMomlView()) instanceof IMOMLBaseActivityProxy) {
			IMOMLBaseActivityProxy activity = (IMOMLBaseActivityProxy)MOMLContextManager.getInstance().getActivity(getMomlContext().getMomlView());
			activityLifecycleHandler = new ActivityLifecycleHandler(this);
			activity.registerActivityLifecycleCallbacks(activityLifecycleHandler);
		}
		
		this.clientControl = (String)getAttrValue("clientControl");
		// Controls stay visible unless clientControl is "false" or controls is "none"; a null
		// clientControl counts as visible.
		boolean isControlsVisible = this.clientControl != null && this.clientControl.equals("false") ? false : true;
		if (MOMLMisc.equalsOrBothEmpty(this.getAttrValue("controls"), "none")) {
			isControlsVisible = false;
		}
		setSupportZoom(getAttrValue("supportZoom"));

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);

		String userAgent = settings.getUserAgentString();
		// The marker check stops a second append. The result looks like "<default agent>
		// MobileApp/2.3 (org.sample.app)", with version "0" if the package info lookup throws.
		if(!userAgent.contains("MobileApp/"))
		{
			String version = "0";
			String id = "";
			try {
				id = getContext().getPackageName();
				version = getContext().getPackageManager().getPackageInfo(id, 0).versionName;
			} catch (Exception e) {
			}

			String ua = "MobileApp/" + version + " (" + id + ")";
			userAgent += " " + ua;
			settings.setUserAgentString(userAgent);
		}

		// Reflection lets these calls fail silently on API levels where the method does not exist;
		// every such block ignores all exceptions.
		try {
			Method method = WebSettings.class.getMethod("setPluginsEnabled", boolean.class);
			if(method != null) method.invoke(settings, true);
		} catch (Exception e) {

		}

		try {
			Method method = WebSettings.class.getMethod("setPluginState", WebSettings.PluginState.class);
			if(method != null) method.invoke(settings, WebSettings.PluginState.ON);
		} catch (Exception e) {

		}

		settings.setAllowFileAccess(true);
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// With clearCache(true) further down, each load fetches fresh content.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDatabaseEnabled(true);
		
		// Below API 19 an explicit database directory under the app's data folder is set.
		if ( Build.VERSION.SDK_INT < 19)
			settings.setDatabasePath("/data/data/"+webView.getContext().getPackageName()+"/databases/");
		
        settings.setAppCacheEnabled(true);
        settings.setGeolocationEnabled(true);

	   	String geolocationDatabasePath = getMomlContext().getResourceManager().getInternetTempDir() + "geolocationDatabase/";
   		FileUtils.makeParentDirs(geolocationDatabasePath);
        settings.setGeolocationDatabasePath(geolocationDatabasePath);

		// Universal access from file URLs is turned off, while file-to-file access is turned on.
		try {
			Method method = WebSettings.class.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
			if(method != null) method.invoke(settings, false);
		} catch (Exception e) {

		}
		
		try {
			Method method = WebSettings.class.getMethod("setAllowFileAccessFromFileURLs", boolean.class);
			if(method != null) method.invoke(settings, true);
		} catch (Exception e) {

		}
		
		webView.setWebViewClient(webViewClient);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

		webView.setDownloadListener(downloadListener);

		// History, form data and cache are cleared before the first load.
		webView.clearHistory();
		webView.clearFormData();
		webView.clearCache(true);
		
		// On API 21 and above the client is wrapped by a decorator. The chromeClient field still
		// holds the inner client, so custom-view checks go to it.
		WebChromeClient webChromeClient = createWebChromeClient(null);

		if (Build.VERSION.SDK_INT >= 21) {
			CookieManager cookieManager = CookieManager.getInstance();

			try {
				Method method = CookieManager.class.getMethod("setAcceptThirdPartyCookies", WebView.class, boolean.class);
				if(method != null) method.invoke(cookieManager, webView, true);
			}
			catch (Exception e) {
			}

			try {
				Method method = WebSettings.class.getMethod("setMixedContentMode", Integer.TYPE);
				if(method != null) method.invoke(settings, 0);
			}
			catch (Exception e) {
			}

			webChromeClient = new WebChromeClientDecoratorAPI21(webChromeClient);
		}
		webView.setWebChromeClient(webChromeClient);
		
		// Only "enabled" (any case) puts the WebView inside the swipe-refresh layout; otherwise
		// the WebView is added directly. The refresh listener is set either way.
		String canSwipeRefresh = getAttrValue("canSwipeRefresh");
		ViewGroup webViewParent = webView;
		if (canSwipeRefresh != null && canSwipeRefresh.equalsIgnoreCase("enabled"))
		{
			refreshLayout.addView(webView);
			webViewParent = refreshLayout;
		}
		addView(webViewParent);

		controlButtons = new ArrayList();
		// The density is cast to int before each multiply. Example: at density 2.625 the factor is
		// 2, so the forward button is 97*2 = 194 px wide.
		float scale = getMomlContext().getMomlView().getResources().getDisplayMetrics().density;
		forwardButton = new Button(getWindowContext());
		FrameLayout.LayoutParams forwardLP = new FrameLayout.LayoutParams((int)scale*97, (int)scale*82, Gravity.LEFT|Gravity.BOTTOM);
		forwardLP.setMargins((int)scale*139, 0, 0, (int)scale*8);
		forwardButton.setLayoutParams(forwardLP);
		// The forward button starts hidden, disabled and inert; backForward later swaps its image
		// from history.
		StateDrawables sd = new StateDrawables();
		StateListDrawable states = sd.createFocusStateDrawable(new BitmapDrawable(backInert), new BitmapDrawable(backInert) );
		forwardButton.setBackgroundDrawable(states);
		forwardButton.setVisibility(View.GONE);
		forwardButton.setOnClickListener(new ForwardClickListener(this));
		forwardButton.setEnabled(false);
		// Index 0 in controlButtons; back is 1 and refresh is 2, the order animateAllButtons
		// walks.
		controlButtons.add(forwardButton);
		addView(forwardButton);

		backButton = new Button(getWindowContext());
		FrameLayout.LayoutParams backLP = new FrameLayout.LayoutParams((int)scale*79, (int)scale*76, Gravity.LEFT|Gravity.BOTTOM);
		backLP.setMargins((int)scale*8, 0, 0, (int)scale*154);
		backButton.setLayoutParams(backLP);
		StateDrawables sdbtn = new StateDrawables();
		StateListDrawable statesbtn = sdbtn.createFocusStateDrawable(new BitmapDrawable(agoInert), new BitmapDrawable(agoInert) );
		backButton.setBackgroundDrawable(statesbtn);
		backButton.setVisibility(View.GONE);
		backButton.setOnClickListener(new BackClickListener(this));
		backButton.setEnabled(false);
		controlButtons.add(backButton);
		addView(backButton);

		Button refreshButton = new Button(getWindowContext());
		FrameLayout.LayoutParams refreshLP = new FrameLayout.LayoutParams((int)scale*97, (int)scale*91, Gravity.LEFT|Gravity.BOTTOM);
		refreshLP.setMargins((int)scale*93, 0, 0, (int)scale*100);
		refreshButton.setLayoutParams(refreshLP);
		StateDrawables sdrf = new StateDrawables();
		StateListDrawable statesrefbtn = sdrf.createFocusStateDrawable(new BitmapDrawable(refreshOn), new BitmapDrawable(refreshOff) );
		refreshButton.setBackgroundDrawable(statesrefbtn);
		refreshButton.setVisibility(View.GONE);
		refreshButton.setOnClickListener(new RefreshClickListener(this));
		controlButtons.add(refreshButton);
		addView(refreshButton);
		
        // The toggle sits in the bottom-left with no margins and is not in controlButtons; its
        // listener shows and hides the other three.
        FrameLayout.LayoutParams toggleLP = new FrameLayout.LayoutParams((int)scale*87, (int)scale*83, Gravity.LEFT|Gravity.BOTTOM);
		toggleButton = new Button(getWindowContext());
		toggleButton.setLayoutParams(toggleLP);
		toggleButton.setBackgroundDrawable(new BitmapDrawable(btn1On));
		toggleButton.setOnClickListener(new ToggleClickListener(this));
		addView(toggleButton);
		
		if(isControlsVisible==false)
		{
			toggleButton.setVisibility(View.GONE);
		}

		setSrc(getAttrValue("src"));
		refreshLayout.setOnRefreshListener(new WebViewRefreshListener(this));
	}

	/**
	 * onPause and onResume are looked up and called reflectively; any failure is ignored.
	 */
	public void onPauseWebView() {
		try {
			Class<?> webViewClass = Class.forName("android.webkit.WebView");
			Method onPause = webViewClass.getMethod("onPause");
			onPause.invoke(webView);
		} catch (Exception e) {
		}
	}

	public void onResumeWebView() {
		try {
			Class<?> webViewClass = Class.forName("android.webkit.WebView");
			Method onResume = webViewClass.getMethod("onResume");
			onResume.invoke(webView);
		} catch (Exception e) {
		}
	}

	public void postUrl(String url) {
		String urlBase = url;
		String params = "";
		int paramsPos = url.indexOf('?');
		if (paramsPos > 0) {
			urlBase = url.substring(0, paramsPos);
			params = url.substring(paramsPos + 1);
		}
		getWebView().postUrl(urlBase, params.getBytes());
	}

	public void postUrlBase64(String url, String dataBase64) {
		// Base64.decode throws IllegalArgumentException on malformed input; it is not caught here.
		byte[] data = Base64.decode(dataBase64, Base64.DEFAULT);
		getWebView().postUrl(url, data);
	}


	public void refresh() {
		webView.reload();
	}

	@Override
	public void removeView(LayoutFrame childView)
	{
		super.removeView(childView);
		getWebView().removeView(childView);
	}

	@Override
	public void setChildElement(ComponentElement el, String namespaceURI, int visibility) {
		if (el.getItemSize() <= 0) return;

		for (int i = 0; i < el.getItemSize(); i++) {
			ComponentElement linkMapEl = (ComponentElement)el.getItem(i);
			if (linkMapEl.getName().equals("LINKMAP")) {
				String baseUrl = linkMapEl.getAttrValue("baseUrl");
				if (baseUrl == null) baseUrl = "";
				for (int l = 0; l < linkMapEl.getItemSize(); l++) {
					ComponentElement linkEl = (ComponentElement)linkMapEl.getItem(l);
					if (linkEl.getName().equals("LINK")) {
						String url = linkEl.getAttrValue("url");
						if (url == null || url.equals("")) continue;
						String fullUrl = baseUrl + url;
						momlWebViewClient.addHookUrl(fullUrl, linkEl.getAttributes());
					}
				}
			} else if (linkMapEl.getName().equals("OVERLAYMAP")) {
			}
		}
	}

	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();

		// Lets markup that still uses the old "loadSrc" name populate "src".
		copyDeprecatedAttr("loadSrc", "src");
	}

	@Override
	public void setPreVisibility(AttributedFrameLayout childView, int toTop, int toMiddle, int toBottom) {
		super.setPreVisibility(childView, toTop, toMiddle, toBottom);

		// The page is registered with the action history only when all three offsets are zero;
		// destroyView removes the entry.
		if (toTop != 0 || toMiddle != 0 || toBottom != 0) return;

		(getMomlContext()).getActionHistoryManager().putEntry("WEBVIEW_PAGE", (Object) this);
	}	

	public void setSrc(String src) {
		// Template evaluation runs only for non-empty sources that are neither inline HTML
		// (leading "<") nor "javascript:" URLs.
		if (MOMLMisc.isNotEmpty(src) && src.charAt(0) != '<' && !src.startsWith("javascript:"))
			src = new ScriptEvaluator(getMomlContext(), new CallContext(this), null).evaluateTemplate(src);
		// The stored attribute is the evaluated value, so getSrc returns the resolved source.
		setAttrValue("src", src);
		if (TextUtils.isEmpty(src)) {
			webView.loadUrl("");	
		} else if (src.charAt(0) == '<') {
			// Inline HTML loads with the fixed base URL "MOMLWebViewUrl".
			webView.loadDataWithBaseURL("MOMLWebViewUrl", src, "text/html", "UTF-8", null);
		} else if (src.startsWith("javascript:")) {
			webView.loadUrl(src);
		} else {
			String baseUrl = MOMLMisc.resolveUrl(uiElement.getRelativePath(), src);
			baseUrl = getMomlContext().getResFileManager().calculateResPath(baseUrl);
			if(baseUrl.startsWith("embed:/")) baseUrl = "file:///android_asset/" + baseUrl.substring("embed:/".length());
			else if(baseUrl.startsWith("storage:/")) baseUrl = "file:///" + baseUrl.substring("storage:/".length());
			webView.loadUrl(baseUrl);
		}
	}

	public void setSupportZoom(String supportZoom) {
		// Only "true" or "false" (any case) change zoom; null or any other value leaves the
		// settings as they are.
		if("true".equalsIgnoreCase(supportZoom)) {
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setSupportZoom(true);
		} else if("false".equalsIgnoreCase(supportZoom)) {
			webView.getSettings().setBuiltInZoomControls(false);
			webView.getSettings().setSupportZoom(false);
		}
	}

	public void stopRefreshAnimation() {
		refreshLayout.setRefreshing(false);
	}	

	@Override
	public void updateImage(String src, Drawable drawable, String bgColor) {
		super.updateImage(src, drawable, bgColor);
		// A translucent background below API 16 also forces a software layer on the WebView. Parse
		// errors are ignored.
		if (MOMLColor.isColor(bgColor)) {
			try {
				int color = MOMLColor.parseColor(bgColor);
				webView.setBackgroundColor(color);

				if (Color.alpha(color) < 0xff && Build.VERSION.SDK_INT < 16) setSoftwareLayer(webView);
			} catch (Exception e) { }
		}
	}
	public static ObjectApiInfo getObjectApiInfo() {
		// Built on first call and reused. It registers each script-callable method and property
		// with three version strings; "url" maps to getUrl, and the "loadSrc" property aliases
		// "src".
		if(objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("WEBVIEW", "1.1.4", "1.0.4", "", MOMLUIWebView.class.getSuperclass());
			objApiInfo.registerMethod("back", null, 0,"1.0.4", "1.0.4", "");
			objApiInfo.registerMethod("forward", null, 0,"1.0.4", "1.0.4", "");
			objApiInfo.registerMethod("isBack", null, 0,"1.0.4", "1.0.4", "1.1.2");
			objApiInfo.registerMethod("isForward", null, 0,"1.0.4", "1.0.4", "1.1.2");
			objApiInfo.registerMethod("canBack", null, 0,"1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("canForward", null, 0,"1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("loadData", null, 3,"1.0.4", "1.0.4", "");
			objApiInfo.registerProperty("loadSrc", "src", "1.0.4", "1.0.4", "1.1.4");
			objApiInfo.registerProperty("src", null, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("refresh", null, 0,"1.0.4", "1.0.4", "");
			objApiInfo.registerMethod("javaScript", null, 1,"1.0.4", "1.0.4", "1.1.4");
			objApiInfo.registerMethod("clear", null, 0,"1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("clearHistory", null, 0,"1.1.4.dev", "1.1.4", "");
			objApiInfo.registerMethod("url", "getUrl", 0, "1.1.4", "1.1.4", "");
			objApiInfo.registerMethod("postUrlBase64", null, 2,"1.1.4.dev", "1.1.4", "");
			objApiInfo.registerMethod("postUrl", null, 1,"1.1.4.dev", "1.1.4", "");
			objApiInfo.registerProperty("alertTitle", null, "1.1.8", "1.1.8", "");
			objApiInfo.registerMethod("stopRefreshAnimation", null, 0,"1.1.0", "1.1.0", "");
		}
		return objApiInfo;
	}
	
	// Returns the path unchanged if free, otherwise the first free "base-N.ext" variant.
    public static String uniqueFileName(String path) {
	   	if(new File(path).exists() == false) return path;
	   	// Example: if "/d/a.txt" exists, "/d/a-1.txt" is tried, then "/d/a-2.txt", and the first
	   	// free one is returned as an absolute path.
	   	String base = MOMLMisc.getParentPath(path) + "/" + MOMLMisc.getFileBaseName(path);
	   	String ext = MOMLMisc.getFileExtension(path);
	   	for(int counter = 0; ; counter++) {
	   		File f = new File(base + "-" + (counter + 1) + "." + ext);
	   		if(f.exists() == false) return f.getAbsolutePath();
	   	}
	}
	
	
}
