/*
 * Wraps another WebChromeClient and takes over the web view's JavaScript dialogs, permission
 * prompts, fullscreen custom views, new-window requests, progress and file uploads. Permission and
 * file-chooser work is posted as tasks to the web view's handler. The file-upload fields are
 * shared with FileChooserResultHandler, which clears them when a result arrives. openFileChooser
 * picks a capture or chooser intent from the accept type and starts it through the hosting
 * activity proxy.
 */
package org.fenmevex.moml.core.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.net.URL;

import org.fenmevex.moml.framework.pub.core.IMOMLBaseActivityProxy;
import org.fenmevex.moml.framework.pub.core.MOMLActivityResultHandler;
import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.pub.ui.MOMLUIWebView;
import org.fenmevex.moml.framework.pub.ui.WebChromeClientDecorator;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class WebViewChromeClient extends WebChromeClientDecorator {
	/**
	 * This field is package-visible so the task and handler classes can reach the MOML web view
	 * and its context.
	 */
	MOMLUIWebView webView;
	/**
	 * This holds the pending single-Uri upload callback. While it is non-null, openFileChooser
	 * ignores new requests; FileChooserResultHandler answers and clears it.
	 */
	ValueCallback filePathCallback;
	/**
	 * createCameraIntent sets this file path. The result handler reads it when a camera capture
	 * returns no data intent.
	 */
	String cameraImagePath;
	/**
	 * This is set when the preferred intent had no activity and the generic chooser was started
	 * instead.
	 */
	boolean captureFallback;
	/**
	 * This handler receives the requestFocusNodeHref reply for image links in onCreateWindow.
	 */
	private Handler messageHandler = new CreateWindowHandler(this);
	/**
	 * These are non-null only while a fullscreen custom view is shown; exitCustomView resets
	 * customView.
	 */
	private View customView;
	private CustomViewCallback customViewCallback;

	public WebViewChromeClient(MOMLUIWebView webView, WebChromeClient client) {
		super(client);
		this.webView = webView;
	}
	
	private static Intent createGetContentIntent(String type) {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType(type);

		return i;
	}
	
	/**
	 * Capture intents go in EXTRA_INITIAL_INTENTS next to the main intent that callers put in
	 * EXTRA_INTENT. The title is fixed.
	 */
	private static Intent createChooserIntent(Intent ... intents) {
		Intent chooser = new Intent(Intent.ACTION_CHOOSER);
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
		chooser.putExtra(Intent.EXTRA_TITLE, "File Chooser");
		return chooser;
	}

	private String resolveAlertTitle(String url) {
		String ret = MOMLUIWebView.ATTR_alertTitle_default;
		if (webView.isAgate()) {
			ret = webView.parseLayoutAttrScript(MOMLUIWebView.ATTR_alertTitle);
		}
		if (!MOMLMisc.isNotEmpty(ret)) {
			return null;
		}
		
		// default placeholder: origin of the url, or the file name for file: urls
		if (ret.contains(MOMLUIWebView.ATTR_alertTitle_default)) {
			// The raw url stays the origin when parsing fails or there is no host.
			String origin = url;
			try {
				URL realUrl = new URL(url);
				String host = realUrl.getHost();
				if (MOMLMisc.isNotEmpty(host)) {
					origin = realUrl.getProtocol() + "://" + host;
				}
				try {
					// For file: URLs, MOMLMisc.getFileBaseName replaces the origin when it returns
					// something non-empty.
					if (url.startsWith("file:")) {
						String ret2 = MOMLMisc.getFileBaseName(url);
						if (MOMLMisc.isNotEmpty(ret2)) {
							origin = ret2;
						}
					}
				} catch (Exception e) {
					// nothing to do
				}
			} catch (Exception e) {
				// nothing to do
			}
			ret = ret.replace(MOMLUIWebView.ATTR_alertTitle_default, origin);
		}
		
		// scheme placeholder
		if (ret.contains(MOMLUIWebView.ATTR_alertTitle_scheme)) {
			// Scheme, host and title placeholders become empty strings when they cannot be
			// resolved, so no token is left in the title.
			String part = "";
			try {
				part = new URL(url).getProtocol();
				if (!MOMLMisc.isNotEmpty(part)) {
					part = "";
				}
			} catch (Exception e) {
				// nothing to do
			}
			ret = ret.replace(MOMLUIWebView.ATTR_alertTitle_scheme, part);
		}
		
		// host placeholder
		if (ret.contains(MOMLUIWebView.ATTR_alertTitle_host)) {
			String part = "";
			try {
				part = new URL(url).getHost();
				if (!MOMLMisc.isNotEmpty(part)) {
					part = "";
				}
			} catch (Exception e) {
				// nothing to do
			}
			ret = ret.replace(MOMLUIWebView.ATTR_alertTitle_host, part);
		}
		
		// page title placeholder
		if (ret.contains(MOMLUIWebView.ATTR_alertTitle_title)) {
			String part = webView.getWebView().getTitle();
			if (!MOMLMisc.isNotEmpty(part)) {
				part = "";
			}
			ret = ret.replace(MOMLUIWebView.ATTR_alertTitle_title, part);
		}
		
		return ret;
	}	

	/**
	 * Builds a chooser for content of any type that also offers photo, video and audio capture.
	 * createCameraIntent sets cameraImagePath as a side effect.
	 */
	private Intent createFileChooserIntent() {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);

		i.setType("*/*");

		Intent chooser = createChooserIntent(createCameraIntent(), createVideoCaptureIntent(), createAudioCaptureIntent());
		
		chooser.putExtra(Intent.EXTRA_INTENT, i);

		return chooser;
	}	

	/**
	 * Each call overwrites cameraImagePath with a new file named by the current millisecond under
	 * DCIM/browser-photos. The camera writes there through EXTRA_OUTPUT.
	 */
	private Intent createCameraIntent() {
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File cameraDataDir = new File(externalDataDir.getAbsolutePath() +
				File.separator + "browser-photos");
		cameraDataDir.mkdirs();
		cameraImagePath = cameraDataDir.getAbsolutePath() + File.separator + (System.currentTimeMillis()) + ".jpg";
		i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
		return i;
	}

	private static Intent createVideoCaptureIntent() {
		Intent i = new Intent("android.media.action.VIDEO_CAPTURE");
		return i;
	}	

	private static Intent createAudioCaptureIntent() {
		Intent i = new Intent("android.provider.MediaStore.RECORD_SOUND");
		return i;
	}

	/**
	 * A fullscreen view counts as shown while the web view holds a custom view container.
	 */
	public boolean hasCustomView() {
		return (MOMLUIWebView.getCustomViewContainer(this.webView) != null);
	}
	
	/**
	 * Removes the view, notifies the callback, and detaches the container from the MOML view. The
	 * container is looked up for each step, so clearing it must come last.
	 */
	public void exitCustomView() {
		if (this.customView == null) {
			return;
		}

		this.customView.setVisibility(View.GONE);
		MOMLUIWebView.getCustomViewContainer(this.webView).removeView(this.customView);
		this.customView = null;
		MOMLUIWebView.getCustomViewContainer(this.webView).setVisibility(View.GONE);
		this.customViewCallback.onCustomViewHidden();
		this.webView.getMomlContext().getMomlView().removeView(MOMLUIWebView.getCustomViewContainer(this.webView));
		MOMLUIWebView.setCustomViewContainer(this.webView, null);
	}	
	
	@Override
	public boolean onCreateWindow(WebView view, boolean dialog,  boolean userGesture, Message resultMsg) {
		// new windows are taken over only when the web view has an onCreateWindow attribute
		if (MOMLMisc.isNotEmpty(this.webView.getAttrValue("onCreateWindow"))) {
			WebView.HitTestResult result = view.getHitTestResult();
			if (result != null) {
				// A hit without extra data fires nothing, but the request is still reported as
				// handled.
				if (result.getExtra() != null) {
					String what = "" + result.getType();
					String data = result.getExtra();
					// For an image link, getExtra gives the image source, so the link target is
					// requested asynchronously.
					if (result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
						// the link URL is requested first; messageHandler fires the event with it
						Message msg = messageHandler.obtainMessage();
						view.requestFocusNodeHref(msg);
					} else {
						this.webView.fireEvent("onCreateWindow", what, data);
					}
				}
			}
			return true;
		}
		return super.onCreateWindow(view, dialog, userGesture, resultMsg);
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		// The permission request runs later on the web view's handler, not inside this callback.
		this.webView.getHandler().post(new GeolocationPermissionTask(this, callback, origin));
	}

	@Override
	public void onHideCustomView() {
		exitCustomView();
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			final JsResult result) {
		// The dialog cannot be cancelled, so the JsResult is answered only through its button.
		// Returning true tells the WebView the alert is handled.
		String title = resolveAlertTitle(url);
		new AlertDialog.Builder(this.webView.getWindowContext()).setTitle(title).setMessage(message)
		.setPositiveButton(android.R.string.ok, new JsAlertOkListener(result))
		.setCancelable(false).create().show();
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			final JsResult result) {
		String title = resolveAlertTitle(url);
		new AlertDialog.Builder(this.webView.getWindowContext()).setTitle(title).setMessage(message)
		.setPositiveButton(android.R.string.ok, new JsConfirmOkListener(result))
		.setNegativeButton(android.R.string.cancel, new JsConfirmCancelListener(result))
		.setCancelable(false).create().show();
		return true;		
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, final JsPromptResult result) {
		// Non-Agate web views keep the wrapped client's prompt behavior.
		if (!this.webView.isAgate()) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		// The platform's own prompt layout and its input id are looked up by name. If either is
		// missing, false lets the WebView show its default prompt.
		int promptId = Resources.getSystem().getIdentifier("js_prompt", "layout", "android");
		int promptIptId = Resources.getSystem().getIdentifier("value", "id", "android");
		if (promptId == 0 || promptIptId == 0) {
			return false;
		}

		try {
			String title = resolveAlertTitle(url);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this.webView.getWindowContext())
			.setTitle(title).setMessage(message)
			.setNegativeButton(android.R.string.cancel, new JsPromptCancelListener(result))
			.setCancelable(false);
			
			LayoutInflater factory = LayoutInflater.from(this.webView.getContext());

			final View v = factory.inflate(promptId, null);
			final EditText ed = (EditText) v.findViewById(promptIptId);
			// The input starts with the page's default value.
			ed.setText(defaultValue);

			builder.setPositiveButton(android.R.string.ok, new JsPromptOkListener(result, ed));
			builder.setView(v);

			builder.show();
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure while building the dialog returns false, so the default prompt is used.
			return false;
		}
		return true;
	}

	@Override
	public void onPermissionRequestCompat(Object request) {
		// The request object is handled reflectively by PermissionRequestTask on the web view's
		// handler.
		this.webView.getHandler().post(new PermissionRequestTask(this, request));
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {

		// 로딩이 100%가 되면 지정되었던 히스토리 클린작업을 수행한다.
		if (newProgress == 100 && MOMLUIWebView.getClearHistoryUrl(this.webView) != null && !MOMLUIWebView.getClearHistoryUrl(this.webView).equals(MOMLUIWebView.getInnerWebView(this.webView).getUrl())) {
			MOMLUIWebView.getInnerWebView(this.webView).clearHistory();
			MOMLUIWebView.onHistoryCleared(this.webView);
		}

		super.onProgressChanged(view, newProgress);
		// The loading indicator is updated after the wrapped client has seen the progress.
		this.webView.getLoadingProgress().setProgress(newProgress);
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
		// A second request while a view is shown is refused at once by telling its caller the view
		// is hidden.
		if (this.customView != null) {
			customViewCallback.onCustomViewHidden();
			return;
		}
		
		// A new full-size black container is stored on the web view, which makes hasCustomView
		// true. It is added on top of the MOML view.
		MOMLUIWebView.setCustomViewContainer(this.webView, new FrameLayout(this.webView.getWindowContext()));		

		MOMLUIWebView.getCustomViewContainer(this.webView).setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		MOMLUIWebView.getCustomViewContainer(this.webView).setBackgroundResource(android.R.color.black);
		
		view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		MOMLUIWebView.getCustomViewContainer(this.webView).addView(view);
		this.customView = view;
		this.customViewCallback = customViewCallback;
		MOMLUIWebView.getCustomViewContainer(this.webView).setClickable(true);
		MOMLUIWebView.getCustomViewContainer(this.webView).setVisibility(View.VISIBLE);
		this.webView.getMomlContext().getMomlView().addView(MOMLUIWebView.getCustomViewContainer(this.webView));
	}

	@Override
	public boolean onShowFileChooser(WebView webView,
			ValueCallback<Uri[]> filePathCallback,
			WebChromeClient.FileChooserParams fileChooserParams) {
		// The chooser is prepared later by FileChooserTask. Returning true commits to answering
		// filePathCallback, which that task or the result handler does.
		this.webView.getHandler().post(new FileChooserTask(this, fileChooserParams, filePathCallback, webView));
		return true;
	}

	@Override
	public void openFileChooser(ValueCallback<Uri> uploadFile) {
		openFileChooser(uploadFile, "*/*");
	}

	@Override
	public void openFileChooser(ValueCallback<Uri> uploadFile,
			String acceptType) {
		openFileChooser(uploadFile, acceptType, "filesystem");
	}

	@Override
	public void openFileChooser(ValueCallback<Uri> uploadFile,
			String acceptType, String capture) {
		// While an upload is pending, a new request returns without answering uploadFile.
		if (this.filePathCallback != null) {
			return;
		}
		this.filePathCallback = uploadFile;

		String array[] = acceptType.split(";");
		String mime = array[0];
		String mediaSource = capture.length() > 0 ? capture : "filesystem";
		if (capture.equals("filesystem")) {
			for (String acceptTypeValue : array) {
				String kv[] = acceptTypeValue.split("=");
				if (kv.length == 2) {
					if ("capture".equals(kv[0])) {
						mediaSource = kv[1];
					}
				}
			}
		}
		Intent intent = null;
		// The path is cleared so a stale photo path is not used. Only branches that call
		// createCameraIntent set it again.
		this.cameraImagePath = null;
		if (mime.equals("image/*")) {
			if (mediaSource.equals("camera")) {
				intent = createCameraIntent();
			} else {
				intent = createChooserIntent(createCameraIntent());
				intent.putExtra(Intent.EXTRA_INTENT, createGetContentIntent("image/*"));
			}
		} else if (mime.equals("video/*")) {
			if (mediaSource.equals("camcorder")) {
				intent = createVideoCaptureIntent();
			} else {
				intent = createChooserIntent(createVideoCaptureIntent());
				intent.putExtra(Intent.EXTRA_INTENT, createGetContentIntent("video/*"));
			}
		} else if (mime.equals("audio/*")) {
			if (mediaSource.equals("microphone")) {
				intent = createAudioCaptureIntent();
			} else {
				intent = createChooserIntent(createAudioCaptureIntent());
				intent.putExtra(Intent.EXTRA_INTENT, createGetContentIntent("audio/*"));
			}
		}
		if (intent == null) {
			intent = createFileChooserIntent();
		}

		// The intent is started only when the hosting activity is an IMOMLBaseActivityProxy;
		// FileChooserResultHandler then receives the result.
		Activity activity = MOMLContextManager.getInstance().getActivity(this.webView.getMomlContext().getMomlView());
		if (activity instanceof IMOMLBaseActivityProxy) {
			IMOMLBaseActivityProxy host = (IMOMLBaseActivityProxy) activity;
			MOMLActivityResultHandler handler = new FileChooserResultHandler(this, activity);
			try {
				host.startActivityForResult(handler, intent, 0);
			} catch (ActivityNotFoundException e) {
				try {
					// The flag is set before the generic chooser starts, so the result handler can
					// treat a cancel from it specially.
					captureFallback = true;
					intent = createFileChooserIntent();
					host.startActivityForResult(handler, intent, 0);
				} catch (ActivityNotFoundException e2) {
					// If even the generic chooser has no activity, a toast reports that upload is
					// disabled.
					Toast.makeText(this.webView.getWindowContext(), "Upload disabled.", Toast.LENGTH_SHORT).show();
				}
			}
    	}
	}
}
