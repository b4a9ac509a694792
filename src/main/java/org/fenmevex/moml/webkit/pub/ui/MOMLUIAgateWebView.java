/*
 * A web view component that wraps the base view's WebViewClient in a chain of decorators (bridge,
 * overlay, error recovery, snapshot) and adds a progress chrome client. It exposes script methods
 * to run JavaScript, load HTML strings and reveal the page. JavaScript whose result is needed is
 * wrapped in an eval script that reports back through the bridge object's return-value slot. The
 * script methods and destroyView read agateDecorator, which is only assigned in
 * createWebViewClient, so that method must run before them. Overlay LAYOUT entries from child
 * elements go to one lazily created overlay controller.
 */
package org.fenmevex.moml.webkit.pub.ui;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.core.framework.ErrorRecoveryWebViewClient;
import org.fenmevex.moml.core.framework.LayoutWatchWebView;
import org.fenmevex.moml.core.framework.OverlayWebViewClient;
import org.fenmevex.moml.core.framework.ProgressChromeClient;
import org.fenmevex.moml.core.framework.SnapshotWebViewClient;
import org.fenmevex.moml.core.framework.WebKitObjectManager;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.ScriptObject;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.pub.ui.MOMLUIWebView;
import org.fenmevex.moml.framework.util.MOMLMisc;
import org.fenmevex.moml.webkit.pub.core.AgateObject;
import org.fenmevex.moml.webkit.pub.core.AgateObject;
import org.fenmevex.moml.webkit.pub.core.AgateObject;
import org.fenmevex.moml.webkit.pub.core.AgateObject;
import org.fenmevex.moml.webkit.ui.MOMLWebViewOverlayController;

public class MOMLUIAgateWebView extends MOMLUIWebView {
	public static String ATTR_CLASS = "class";
	public static String ATTR_ID = "id";
	public static String ATTR_URL = "url";
	public static String ATTR_BASE_URL = "baseUrl";

	/**
	 * Maps each pseudo URL built by setHtml to the HTML string loaded under it.
	 */
	public HashMap htmlByKey;

	private SnapshotWebViewClient snapshotClient;
	private MOMLWebViewOverlayController overlayController;
    private AgateBridgeWebViewClientDecorator agateDecorator;

	public static ObjectApiInfo objApiInfo;

	public static String ELEMENT_OVERLAYMAP = "OVERLAYMAP";
	public static String ELEMENT_LAYOUT = "LAYOUT";

	public MOMLUIAgateWebView(MOMLContext momlContext, MOMLUIFrameLayout parent, ComponentElement e) {
		super(momlContext, parent, e);
		
		htmlByKey = new HashMap();
		
		
	}
	
	public boolean isAgate() {
		return true;
	}

	protected final WebView createWebView(Context c) {
		return new LayoutWatchWebView(this, c);
	}

	public static int urlDelayOf(MOMLUIAgateWebView webview, String key) {
		return webview.getUrlDelay(key);
	}

	/**
	 * Created on first use so that the overlay client built in createWebViewClient and
	 * applyOverlayMap share the same controller instance.
	 */
	private MOMLWebViewOverlayController getOverlayController() {
		if (overlayController == null)
			overlayController = new MOMLWebViewOverlayController(this);

		return overlayController;
	}

	public static MOMLWebViewOverlayController overlayControllerOf(MOMLUIAgateWebView webview) {
		return webview.getOverlayController();
	}

	/**
	 * Each wrapper receives the previous client, so calls pass outermost first: snapshot, error
	 * recovery, overlay, bridge decorator, then the superclass client. The outermost client is
	 * kept in snapshotClient so that showNow can reach it.
	 */
	protected final WebViewClient createWebViewClient(WebViewClient client) {
		client = super.createWebViewClient(client);

		agateDecorator = new AgateBridgeWebViewClientDecorator(getMomlContext(), this, client);
		
		client = agateDecorator;

		client = new OverlayWebViewClient(this, client, getOverlayController());
		client = new ErrorRecoveryWebViewClient(this, client);
		client = snapshotClient = new SnapshotWebViewClient(this, client);
		
		
		

		return client;
	}

	
	@Override
	public void destroyView() {
		// The bridge object is unbound before the superclass tears the view down; agateDecorator
		// is null unless createWebViewClient has run.
		WebKitObjectManager.getInstance(getMomlContext()).unbindWebView(agateDecorator.getAgateObject());
		super.destroyView();
	}

	protected final WebChromeClient createWebChromeClient(WebChromeClient client) {
		client = super.createWebChromeClient(client);

		client = new ProgressChromeClient(this, client);

		return client;
	}

	protected final String getDefaultAttrValue(String name) {
		// The JavaScript bridge is on unless the element sets jsBridge.
		if (name.equals("jsBridge")) {
			return "true";
		} else if (name.equals("alertTitle")){
			return "[default]";
		} else {
			return super.getDefaultAttrValue(name);
		}
	}
	
	public void postJavaScript(final String js) {
		getWebView().loadUrl("javascript:" +  js);
	}
	
	/**
	 * Builds a javascript: URL that evaluates the code and hands the result to
	 * agate.returnJavaScriptValue. Backslashes are escaped first so the backslashes added for
	 * quotes and line breaks are not doubled. For example, a("x") becomes eval("a(\"x\")"). If
	 * eval throws, the error is swallowed and the initial '' is still reported.
	 */
	private static String buildEvalScript(String js){
		StringBuilder scriptBuf = new StringBuilder();

		scriptBuf.append("javascript:");
		scriptBuf.append("{var _fret_ = '';");
		scriptBuf.append(" try{");
		scriptBuf.append("_fret_=eval(\"");

		// escape quote:
		scriptBuf.append(js
				.replace("\\", "\\\\")
				.replace("\"", "\\\"")
				.replace("\n", "\\n")
				.replace("\r", "\\r")
				);

		scriptBuf.append("\")}catch(e){} agate.returnJavaScriptValue(_fret_)}");
		
		return scriptBuf.toString();
	}

	public void postJavaScript(final CallContext urlCtx, final String js, final String fnAfter) {
		// With no callback name the script runs fire-and-forget, and no result is collected.
		if (!MOMLMisc.isNotEmpty(fnAfter)) {
			postJavaScript(js);

			return;
		}

		AgateObject ao = agateDecorator.getAgateObject();
		AgateObject.ReturnValue currentValue = ao.getReturnValue();

		// Installs an async slot that carries the callback and is handed the slot that was current
		// before.
		ao.setReturnValue(new AgateObject.AsyncReturnValue(ao, new ScriptObject(urlCtx, fnAfter), currentValue));

		final String jsWrapper = buildEvalScript( js );
		
		getWebView().loadUrl(jsWrapper);
	}

	/**
	 * Swaps in a fresh synchronous slot, loads the wrapped script, and waits up to 10 ms on the
	 * slot's monitor. If no value has arrived by then, it falls back to rv.loop(). A null value is
	 * recorded as an error and returned as "".
	 */
	public String runJavaScript(final String js) {
		String ret = "";

		AgateObject ao = agateDecorator.getAgateObject();
		AgateObject.ReturnValue pv = ao.getReturnValue();

		AgateObject.SyncReturnValue rv = new AgateObject.SyncReturnValue(ao);
		ao.setReturnValue(rv);

		final String jsWrapper = buildEvalScript(js);

		getWebView().loadUrl(jsWrapper);

		synchronized (rv) {
			if (!rv.isValid) {
				try {
					// isWait is true only while this thread is blocked in wait.
					rv.isWait = true;
					rv.wait(10);
					rv.isWait = false;
				} catch (InterruptedException iex) {
				}
			}
		}

		if (!rv.isValid) {
			rv.loop();
		}

		if ((ret = rv.getValue()) == null) {
			getMomlContext().setError("agatewebview.runJavaScript", "runJavaScript error", "fail to make synchronized function call");
			ret = "";
		}

		// Restores the slot saved before the call, so an earlier async slot is active again.
		ao.setReturnValue(pv);

		return ret;
	}

	public void setHtml(String html, String url) {
		String pseudoUrl = "redirectbysrcwithbaseurl:" + url;

		htmlByKey.put(pseudoUrl, html);

		final String preUrl = getWebView().getUrl();

		String mime = "text/html";
		// Content with none of these four tag prefixes, such as "hello", is shown as plain text.
		if (html.indexOf("<html") < 0 && html.indexOf("<HTML") < 0 &&
				html.indexOf("<script") < 0 && html.indexOf("<SCRIPT") < 0){
			mime = "text/plain";
		}

		getWebView().loadDataWithBaseURL(url, html, mime, "utf-8", pseudoUrl);

		// History is cleared only when no page was loaded before, so the first setHtml leaves no
		// earlier entry behind it.
		if (preUrl == null)
			getWebView().clearHistory();

		getMomlContext().getActionHistoryManager().putEntry("WEBVIEW_PAGE", (Object) this);
	}

	public void showNow() {
		if (snapshotClient != null)
			snapshotClient.fadeSnapshot();
	}

	public static ObjectApiInfo getObjectApiInfo() {
		// Built once on first call and cached in the static field. Later calls return the same
		// instance.
		ObjectApiInfo objApiInfo = MOMLUIAgateWebView.objApiInfo;

		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("AGATEWEBVIEW", "1.1.8", "1.0.4", "",  MOMLUIAgateWebView.class.getSuperclass());

			objApiInfo.registerMethod("setHtml", null, 2, "1.1.4.dev", "1.1.4", "");
			objApiInfo.registerMethod("runJavaScript", null, 1, "1.1.4.dev", "1.1.4", "");
			objApiInfo.registerMethod("postJavaScript", null, 1, "1.1.7.dev", "1.1.7", "");
			// Registers postJavaScript for both the one-argument and two-argument forms.
			objApiInfo.registerMethod("postJavaScript", null, 2, "1.1.7.dev", "1.1.7", "");
			objApiInfo.registerMethod("showNow", null, 0, "1.1.4.dev", "1.1.4", "");

			MOMLUIAgateWebView.objApiInfo = objApiInfo;
		}

		return objApiInfo;
	}
	
	
	@Override
	public void setChildElement(ComponentElement e, String name, int index) {
		super.setChildElement(e, name, index);

		// Overlays are registered after the superclass has handled the child element.
		applyOverlayMap(e);
	}

	/**
	 * Only direct children named OVERLAYMAP are examined, and within them only direct children
	 * named LAYOUT become overlays. A null element is ignored.
	 */
	private void applyOverlayMap(ComponentElement e) {
		if (e == null) {
			return;
		}
		final int cnt = e.getItemSize();
		if (cnt > 0) {
			for (int i = 0; i < cnt; i++ ) {
				ComponentElement comp = (ComponentElement)e.getItem( i );

				String name = comp.getName();
				if (name.equals(ELEMENT_OVERLAYMAP)) {

					String itemUrl = comp.getAttrValue(ATTR_BASE_URL);

					int comCnt = comp.getItemSize();
					for (int j = 0; j < comCnt; j++) {
						ComponentElement entryComp = (ComponentElement)comp.getItem(j);

						String entryName = entryComp.getName();
						if (entryName.equals(ELEMENT_LAYOUT)) {
							getOverlayController().addOverlay(entryComp);
						}
					}
				}
			}
		}
	}
	
	
}
