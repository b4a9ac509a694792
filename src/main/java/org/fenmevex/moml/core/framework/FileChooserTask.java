/*
 * Prepares a file upload requested through onShowFileChooser and runs on the web view's handler.
 * It joins the page's accept types, picks a capture source, and requests the runtime permissions
 * that type needs. If they are granted, it hands off to WebViewChromeClient.openFileChooser
 * through a UriArrayCallback. Otherwise it shows a dialog that links to app settings and answers
 * the upload with null.
 */
package org.fenmevex.moml.core.framework;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

final class FileChooserTask implements Runnable {
	private WebViewChromeClient outer;
	private final WebChromeClient.FileChooserParams params;
	private final ValueCallback callback;
	private final WebView webView;

	FileChooserTask(WebViewChromeClient outer, WebChromeClient.FileChooserParams params, ValueCallback callback, WebView webView) {
		super();
		this.outer = outer;
		this.params = params;
		this.callback = callback;
		this.webView = webView;
	}
	
	@Override
	public void run() {
		// getAcceptTypes is called reflectively through MethodInvoker on the FileChooserParams.
		final String[] acceptTypes = (String[])MethodInvoker.invoke(this.params, "getAcceptTypes");
		String acceptType = "";
		for (int i = 0; i < acceptTypes.length; i++) {
			if (acceptTypes[i] == null || acceptTypes[i].length() == 0) {
				continue;
			}
			if (acceptType.length() > 0) {
				acceptType += ";";
			}
			acceptType += acceptTypes[i];
		}
		// With no usable types, any type is accepted.
		if (acceptType.length() == 0) {
			acceptType = "*/*";
		}
		
		// openFileChooser delivers a single Uri, and the wrapper turns it into the Uri[] the
		// WebView callback expects.
		ValueCallback fileChooserCallback = new UriArrayCallback(this.callback);
		String capture = "filesystem";
		// A capture source is chosen only when the joined type is exactly one of the three media
		// wildcards. Mixed lists stay "filesystem".
		if (this.params.isCaptureEnabled()) {
			// camera, microphone, camcorder
			if (acceptType.equals("image/*")) {
				capture = "camera";
			} else if (acceptType.equals("audio/*")){
				capture = "microphone";
			} else if (acceptType.equals("video/*")){
				capture = "camcorder";
			}
		}
		
		ArrayList<String> perms = new ArrayList<String>();
		perms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (acceptType.equals("image/*")) {
			perms.add(Manifest.permission.CAMERA);
		} else if (acceptType.equals("audio/*")){
			perms.add(Manifest.permission.RECORD_AUDIO);
		} else {
			perms.add(Manifest.permission.CAMERA);
			perms.add(Manifest.permission.RECORD_AUDIO);
		}
		
		// Every listed permission must be granted before the chooser opens.
		boolean granted = this.outer.webView.getMomlContext().requestPermissions(perms.toArray(new String[perms.size()]), "webview.fileupload.permission");
		if (granted) {
			this.outer.openFileChooser(fileChooserCallback, acceptType, capture);
		} else {
			MOMLContext context = this.outer.webView.getMomlContext();
			String pt = context.getResourceString("org_fenmevex_moml_framework_webview_permissionerror_title", "Permission Denied");
			String pm = context.getResourceString("org_fenmevex_moml_framework_webview_permissionerror_msg", "Please enable permissions on Application Setting.");
			String ok = context.getResourceString("org_fenmevex_moml_framework_setting", "Setting");
			String no = context.getResourceString("org_fenmevex_moml_framework_cancel", "Cancel");
			AlertDialog alertDialog = new AlertDialog.Builder(context.getMomlView().getContext()).create();
			alertDialog.setTitle(pt);
			alertDialog.setMessage(pm);
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, ok, new AppSettingsClickListener(this.webView));
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, no, (DialogInterface.OnClickListener) null);
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
			// The dialog does not block. The pending upload is answered with null at once, and the
			// wrapper passes that null through to the WebView.
			fileChooserCallback.onReceiveValue(null);
		}
	}	
}
