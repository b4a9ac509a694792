package org.fenmevex.moml.framework.pub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.fenmevex.moml.core.framework.WebKitObjectManager;
import org.fenmevex.moml.framework.MomlTestHost;
import org.fenmevex.moml.webkit.pub.core.AgateObject;
import org.fenmevex.moml.webkit.pub.ui.MOMLUIAgateWebView;
import org.fenmevex.moml.webkit.ui.MOMLWebViewOverlayController;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

/** AGATEWEBVIEW's bridge: the page calls script objects through agate.exec and hears their events. */
@RunWith(RobolectricTestRunner.class)
public class AgateWebViewTest {
	static MomlTestHost host() throws Exception {
		return MomlTestHost.withDocument("<UILAYOUT><AGATEWEBVIEW id=\"web\" layout=\"0,0,parent.width,parent.height\" src=\"http://127.0.0.1/a.html\"/></UILAYOUT>");
	}

	@Test
	public void pageCallsAnObjectAndHearsItsEvent() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final AtomicInteger served = new AtomicInteger();
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				byte[] body = ("pong " + ex.getRequestHeaders().getFirst("Cookie")).getBytes("UTF-8");
				ex.sendResponseHeaders(200, body.length);
				OutputStream os = ex.getResponseBody();
				os.write(body);
				os.close();
				served.incrementAndGet();
			}
		});
		server.start();
		try {
			MomlTestHost host = host();
			MOMLUIAgateWebView v = (MOMLUIAgateWebView) host.find("root.web");
			WebView w = v.getWebView();
			ShadowWebView sw = Shadows.shadowOf(w);
			assertEquals("http://127.0.0.1/a.html", sw.getLastLoadedUrl());
			sw.getWebViewClient().onPageFinished(w, "http://127.0.0.1/a.html");
			MomlTestHost.settle();
			// A finished page gets (before the overlay scripts, which the web view keeps as its last URL) the
			// stubs that forward agate.<object>.<method> to agate.exec.
			WebKitObjectManager.getInstance(v.getMomlContext()).injectBridgeScripts(v);
			String injected = sw.getLastLoadedUrl();
			assertTrue(injected, injected.contains("agate.string.sub = function() {"));
			assertTrue(injected, injected.contains("return agate.exec(args);"));

			AgateObject agate = (AgateObject) sw.getJavascriptInterface("agate");
			assertEquals("ell", agate.exec("agate.string", "sub", "hello", "1", "3"));
			assertEquals("5", agate.exec("agate.string", "len", "hello"));

			// The request also carries the cookies the page got from the server.
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			CookieManager.getInstance().setCookie(base, "sid=abc");
			agate.addEventListener("agate.http", "onComplete", "pageDone");
			agate.exec("agate.http", "get", "1", base + "/ping", "", "");
			for (int i = 0; i < 50 && !sw.getLastLoadedUrl().contains("pageDone"); i++) {
				MomlTestHost.settle();
			}
			assertTrue(sw.getLastLoadedUrl(), sw.getLastLoadedUrl().startsWith("javascript:{pageDone({"));
			assertTrue(sw.getLastLoadedUrl(), sw.getLastLoadedUrl().contains("\"pong sid=abc\""));

			// Once the web view is closed, the object's events no longer go to it.
			w.loadUrl("about:blank");
			host.run("root.web.close()");
			host.run("http.get(1, '" + base + "/ping', '', '')");
			for (int i = 0; i < 50 && served.get() < 2; i++) {
				MomlTestHost.settle();
			}
			MomlTestHost.settle();
			assertEquals("about:blank", sw.getLastLoadedUrl());
		} finally {
			server.stop(0);
		}
	}

	/** Robolectric's web view has no page scale (0); a page shown at its own size has scale 1. */
	@Implements(WebView.class)
	public static class ShadowPageWebView extends ShadowWebView {
		@Implementation
		protected float getScale() {
			return 1f;
		}
	}

	@Test
	@Config(shadows = ShadowPageWebView.class)
	public void overlayMarkupPlacesControlsOverThePage() throws Exception {
		MomlTestHost host = MomlTestHost.withDocument("<UILAYOUT><AGATEWEBVIEW id=\"web\" layout=\"0,0,parent.width,parent.height\" src=\"http://127.0.0.1/a.html\">"
				+ "<OVERLAYMAP><LAYOUT class=\"banner\"><EDIT id=\"ad\" text=\"from the map\"/></LAYOUT></OVERLAYMAP></AGATEWEBVIEW></UILAYOUT>");
		MOMLUIAgateWebView v = (MOMLUIAgateWebView) host.find("root.web");
		WebView w = v.getWebView();
		ShadowWebView sw = Shadows.shadowOf(w);
		sw.getWebViewClient().onPageStarted(w, "http://127.0.0.1/a.html", null);
		sw.getWebViewClient().onPageFinished(w, "http://127.0.0.1/a.html");
		MomlTestHost.settle();
		// The injected script hands each <script type="xml/momloverlay"> to mwoverlay, then reports where its element is.
		assertTrue(sw.getLastLoadedUrl().contains("mwoverlay.addUICompoent(scElement.innerHTML, overlayElement.id, overlayElement.className)"));
		// The polling check moves the overlay it made for a changed element.
		assertTrue(sw.getLastLoadedUrl().contains("mwoverlay.updateLayout(item.getAttribute('mwoverlayId'), item.id, "));
		final MOMLWebViewOverlayController.OverlayLayoutScriptObject mwoverlay = (MOMLWebViewOverlayController.OverlayLayoutScriptObject) sw.getJavascriptInterface("mwoverlay");
		String id = mwoverlay.addUICompoent("<moml><CONTAINER id=\"form\"><EDIT id=\"name\" layout=\"0,0,100,30\" text=\"on the page\"/>"
				+ "<BUTTON id=\"send\" layout=\"0,40,100,30\" onClick=\"http.addEventListener('onComplete', 'function.sent'); http.get(1, 'http://127.0.0.1:1/', '', '')\"/>"
				+ "<BUTTON id=\"stop\" layout=\"0,80,100,30\" onClick=\"http.removeEventListener('onComplete', 'function.sent'); http.get(1, 'http://127.0.0.1:1/', '', '')\"/></CONTAINER></moml>", "box", "form");
		mwoverlay.updateLayout(id, "box", "form", 10, 20, 200, 100);
		// An element without overlay markup takes the OVERLAYMAP layout of its class.
		mwoverlay.updateLayout("x", "top", "banner", 0, 200, 300, 50);
		MomlTestHost.settle();
		assertEquals("on the page", host.run("root.web.box.form.name.text"));
		assertEquals("from the map", host.run("root.web.top.ad.text"));
		// The overlay sits in the page's view, at the element's place; ids name it under the nearest container.
		View box = (View) host.find("root.box");
		assertEquals(w, box.getParent());
		assertEquals(10, box.getLeft());
		assertEquals(20, box.getTop());
		assertEquals(200, box.getWidth());
		// An overlay control's event listener is a function of the page.
		((MOMLUIButton) host.find("root.box.form.send")).getCtrlView().performClick();
		for (int i = 0; i < 50 && !sw.getLastLoadedUrl().startsWith("javascript:{sent("); i++) {
			MomlTestHost.settle();
		}
		assertTrue(sw.getLastLoadedUrl(), sw.getLastLoadedUrl().startsWith("javascript:{sent({"));
		// Removed by an overlay control, the page's function hears no more.
		w.loadUrl("about:blank");
		((MOMLUIButton) host.find("root.box.form.stop")).getCtrlView().performClick();
		for (int i = 0; i < 50 && !sw.getLastLoadedUrl().startsWith("javascript:{sent("); i++) {
			MomlTestHost.settle();
		}
		assertFalse(sw.getLastLoadedUrl(), sw.getLastLoadedUrl().startsWith("javascript:{sent("));

		// The page asks for a refresh from its bridge thread: the old overlay goes and the scripts come again.
		final Throwable[] failure = new Throwable[1];
		Thread bridge = new Thread() {
			public void run() {
				try {
					mwoverlay.refresh();
				} catch (Throwable t) {
					failure[0] = t;
				}
			}
		};
		bridge.start();
		bridge.join();
		MomlTestHost.settle();
		assertNull(String.valueOf(failure[0]), failure[0]);
		assertNull(box.getParent());
		assertTrue(sw.getLastLoadedUrl().contains("checkUpdateLayout"));
	}
}
