package org.fenmevex.moml.core.framework;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

/**
 * Cookie bridge between HttpURLConnection requests and the web views: requests carry the
 * WebView's cookies, and cookie syncing follows the activity's pause and resume.
 */
public final class MOMLLifecycleHelper {
	/**
	 * Set by getInstance and setContext. pause and resume act on this context's view and do
	 * nothing while the context or its view is null.
	 */
	private static MOMLContext currentContext;
	private final MOMLContext context;

	private MOMLLifecycleHelper(MOMLContext context) {
		this.context = context;
	}

	/** The helper of the context (created with it); also makes the context current. */
	public static MOMLLifecycleHelper getInstance(MOMLContext context) {
		setContext(context);
		// The context keeps its own helper. A new one is made only when the context has none, and
		// that new one is not kept anywhere.
		MOMLLifecycleHelper helper = context.getCookieManager();
		return (helper != null) ? helper : new MOMLLifecycleHelper(context);
	}

	public static void setContext(MOMLContext context) {
		currentContext = context;
	}

	private static CookieSyncManager getSyncManager() {
		MOMLContext context = currentContext;
		if (context == null || context.getMomlView() == null) {
			return null;
		}
		// CookieSyncManager needs the view's Android context. Called on every pause and resume.
		return CookieSyncManager.createInstance(context.getMomlView().getContext());
	}

	public static void pause() {
		CookieSyncManager manager = getSyncManager();
		if (manager != null) {
			manager.stopSync();
		}
	}

	public static void resume() {
		CookieSyncManager manager = getSyncManager();
		if (manager != null) {
			manager.startSync();
		}
	}

	public static void syncCookies() {
		// flush writes the cookie store out now rather than waiting for the next sync.
		CookieManager.getInstance().flush();
	}

	/** The URL without its query: "a.xml?x=1" gives "a.xml". */
	public static String extractUrl(String url) {
		// Only the first '?' splits, so "a?b?c" gives "a".
		int idx = url.indexOf('?');
		return (idx < 0) ? url : url.substring(0, idx);
	}

	/** The query's name/value pairs, decoded; null when the URL has no query. */
	public static HashMap<String, String> extractHeaders(String url) {
		int idx = url.indexOf('?');
		if (idx < 0) {
			return null;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		// "a.xml?x=1&y" gives {x: "1", y: ""}. An empty pair, as in "x=1&&y=2", is skipped.
		for (String pair : url.substring(idx + 1).split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = (eq < 0) ? pair : pair.substring(0, eq);
			String value = (eq < 0) ? "" : pair.substring(eq + 1);
			try {
				// A repeated name keeps its last value. URLDecoder turns '+' into a space.
				map.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// If decoding fails, the pair is stored as it stood in the URL.
				map.put(name, value);
			}
		}
		return map;
	}

	/** Sends the WebView's cookies for the URL with the request; call before connect(). */
	public static void prepareConnection(HttpURLConnection connection, String url, Collection<? extends Map.Entry> params) {
		String cookie = CookieManager.getInstance().getCookie(url);
		// A null or empty cookie string sets no header.
		if (cookie != null && cookie.length() > 0) {
			connection.setRequestProperty("Cookie", cookie);
		}
	}
}
