/*
 * Loads a document holding one full-size WEBVIEW together with a log function. It then calls the
 * WebView's shadowed client, chrome client and download listener as a loading page would, and
 * checks script logs, button states, dialogs, reload counts and started intents. Each log entry is
 * the function's argument followed by ";", so expected logs read as entries in call order. The
 * download test runs a JDK HTTP server on a loopback port that the system picks.
 */
package org.fenmevex.moml.framework.pub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.fenmevex.moml.framework.MomlTestHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/** The WEBVIEW control driven the way its page would drive it: hooks, buttons, downloads, progress, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
	/**
	 * log(s) appends s and ";" to userVariable.log; hooks that point at function.log are called
	 * with the URL or value involved.
	 */
	static final String FUNCS = "<FUNCTION id=\"log(s)\"><CMD cmd=\"userVariable.log = userVariable.log + s + ';'\"/></FUNCTION>";

	static MomlTestHost host(String attrs, String children) throws Exception {
		MomlTestHost host = MomlTestHost.withDocument(FUNCS + "<UILAYOUT><WEBVIEW id=\"web\" layout=\"0,0,parent.width,parent.height\" " + attrs + ">" + children + "</WEBVIEW></UILAYOUT>");
		// The log is reset so that entries build from an empty string.
		host.run("userVariable.log = ''");
		return host;
	}

	static WebView inner(MomlTestHost host) {
		// The Android WebView inside the control; its shadow holds the clients, listeners and load
		// history that the tests drive.
		return ((MOMLUIWebView) host.find("root.web")).getWebView();
	}

	@Test
	public void webViewLoadsItsSrc() throws Exception {
		MomlTestHost host = host("src=\"http://127.0.0.1/a.html\"", "");
		assertEquals("http://127.0.0.1/a.html", Shadows.shadowOf(inner(host)).getLastLoadedUrl());
		// A relative src is read from the application's folder; a script sets a new one.
		host.run("root.web.src = 'page.html'");
		// A relative src becomes a file URL pointing into the host's folder.
		assertEquals("file://" + new File(host.dir, "page.html").getAbsolutePath(), Shadows.shadowOf(inner(host)).getLastLoadedUrl());
		host.run("root.web.src = '<b>hi</b>'");
		// A src that is markup is loaded as data rather than as a URL.
		assertEquals("<b>hi</b>", Shadows.shadowOf(inner(host)).getLastLoadDataWithBaseURL().data);
		// The page pauses and resumes with the activity.
		host.controller.pause();
		assertTrue(Shadows.shadowOf(inner(host)).wasOnPauseCalled());
		host.controller.resume();
		assertTrue(Shadows.shadowOf(inner(host)).wasOnResumeCalled());
	}

	@Test
	public void linkHooksRunTheirScripts() throws Exception {
		MomlTestHost host = host("src=\"http://127.0.0.1/a.html\"", "<LINKMAP baseUrl=\"http://127.0.0.1/\">"
				+ "<LINK url=\"cmd/*\" cmd=\"function.log\"/>"
				+ "<LINK url=\"page*\" onStart=\"function.log\" onFinish=\"function.log\"/></LINKMAP>");
		WebView w = inner(host);
		android.webkit.WebViewClient client = Shadows.shadowOf(w).getWebViewClient();
		// A command URL runs its CMD instead of loading.
		assertTrue(client.shouldOverrideUrlLoading(w, "http://127.0.0.1/cmd/go?x=1"));
		// Starting the command URL adds nothing more, since it matches no onStart hook; it appears
		// once in the log, from the override.
		client.onPageStarted(w, "http://127.0.0.1/cmd/go?x=1", null);
		assertFalse(client.shouldOverrideUrlLoading(w, "http://127.0.0.1/other.html"));
		client.onPageStarted(w, "http://127.0.0.1/page2.html", null);
		client.onPageFinished(w, "http://127.0.0.1/page2.html");
		// other.html matches no LINK, so starting and finishing it log nothing.
		client.onPageStarted(w, "http://127.0.0.1/other.html", null);
		client.onPageFinished(w, "http://127.0.0.1/other.html");
		MomlTestHost.settle();
		// One entry comes from the command, then page2 appears twice, once for its start and once
		// for its finish.
		assertEquals("http://127.0.0.1/cmd/go?x=1;http://127.0.0.1/page2.html;http://127.0.0.1/page2.html;", host.run("userVariable.log"));
	}

	@Test
	public void buttonsActOnThePageHistory() throws Exception {
		MomlTestHost host = host("src=\"http://127.0.0.1/a.html\"", "");
		MOMLUIWebView v = (MOMLUIWebView) host.find("root.web");
		WebView w = inner(host);
		ShadowWebView sw = Shadows.shadowOf(w);
		// Children 1 to 4 are the forward, back, refresh and toggle buttons.
		View forward = v.getChildAt(1), back = v.getChildAt(2), refresh = v.getChildAt(3), toggle = v.getChildAt(4);
		assertEquals(View.GONE, back.getVisibility());
		toggle.performClick();
		assertEquals(View.VISIBLE, back.getVisibility());
		assertEquals(View.VISIBLE, refresh.getVisibility());
		// The page visits two more pages; each load of a resource updates the buttons.
		sw.pushEntryToHistory("http://127.0.0.1/a.html");
		sw.pushEntryToHistory("http://127.0.0.1/b.html");
		sw.pushEntryToHistory("http://127.0.0.1/c.html");
		// Pushing history alone does not update the buttons; back stays disabled until a load
		// event arrives.
		assertFalse(back.isEnabled());
		// The history is now a, b, c with c current, so after this update back is enabled.
		sw.getWebViewClient().onLoadResource(w, "http://127.0.0.1/c.css");
		assertTrue(back.isEnabled());
		back.performClick();
		// Two steps back go from c to a, the first entry, which disables back and leaves forward
		// available.
		back.performClick();
		assertEquals("http://127.0.0.1/a.html", w.getOriginalUrl());
		assertFalse(back.isEnabled());
		assertEquals("true", host.run("root.web.canForward()"));
		forward.performClick();
		assertEquals("http://127.0.0.1/b.html", w.getOriginalUrl());
		refresh.performClick();
		// One click on refresh gives one reload.
		assertEquals(1, sw.getReloadInvocations());
		// A second click on the toggle hides the buttons again.
		toggle.performClick();
		// Lets queued work finish before the buttons' visibility is read.
		MomlTestHost.settle();
		assertEquals(View.GONE, back.getVisibility());
	}

	@Test
	public void aDownloadIsSaved() throws Exception {
		// Port 0 makes the system choose a free port, which is read back when the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				// The body echoes the request path, so its contents show which URL was fetched.
				byte[] body = ("report of " + ex.getRequestURI()).getBytes("UTF-8");
				ex.sendResponseHeaders(200, body.length);
				OutputStream os = ex.getResponseBody();
				os.write(body);
				os.close();
			}
		});
		server.start();
		// The server is stopped in finally, even when an assertion fails.
		try {
			MomlTestHost host = host("src=\"http://127.0.0.1/a.html\"", "");
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/report.txt";
			// The content disposition names the file report.txt and the type is text/plain; the
			// test expects the download to go to the public Downloads folder under that name.
			Shadows.shadowOf(inner(host)).getDownloadListener().onDownloadStart(url, "ua", "attachment; filename=report.txt", "text/plain", 18);
			File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "report.txt");
			// Settles up to 50 times until some activity has been started. peek does not take the
			// intent off the queue, so getNextStartedActivity below still returns it.
			for (int i = 0; i < 50 && Shadows.shadowOf(host.activity).peekNextStartedActivity() == null; i++) {
				MomlTestHost.settle();
			}
			assertEquals("report of /files/report.txt", new String(java.nio.file.Files.readAllBytes(saved.toPath()), "UTF-8"));
			// The saved file is offered to a viewer.
			android.content.Intent viewer = Shadows.shadowOf(host.activity).getNextStartedActivity();
			assertEquals(android.net.Uri.fromFile(saved), viewer.getData());
			assertEquals("text/plain", viewer.getType());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void progressBarFollowsTheLoad() throws Exception {
		MomlTestHost host = host("src=\"http://127.0.0.1/a.html\"", "");
		MOMLUIWebView v = (MOMLUIWebView) host.find("root.web");
		WebView w = inner(host);
		Shadows.shadowOf(w).getWebChromeClient().onProgressChanged(w, 30);
		ProgressBar bar = progressBar(v);
		// The first progress report adds a bar, found among the control's direct children.
		assertEquals(30, bar.getProgress());
		Shadows.shadowOf(w).getWebChromeClient().onProgressChanged(w, 70);
		assertEquals(70, bar.getProgress());
		Shadows.shadowOf(w).getWebChromeClient().onProgressChanged(w, 100);
		// At 100 the bar is no longer among the children.
		assertNull(progressBar(v));
	}

	static ProgressBar progressBar(MOMLUIWebView v) {
		// Returns the first ProgressBar among the direct children only, or null when there is
		// none.
		for (int i = 0; i < v.getChildCount(); i++) {
			if (v.getChildAt(i) instanceof ProgressBar) {
				return (ProgressBar) v.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void pullingDownRefreshes() throws Exception {
		// The refresh script logs, reloads the page and stops the refresh animation.
		MomlTestHost host = host("src=\"http://127.0.0.1/a.html\" canSwipeRefresh=\"enabled\" onRefresh=\"function.log('pulled'); root.web.refresh(); root.web.stopRefreshAnimation()\"", "");
		MOMLUIWebView v = (MOMLUIWebView) host.find("root.web");
		// A downward drag from y 5 to 200 at x 100, sent straight into the control's first child.
		ListControlsTest.touch(v.getChildAt(0), 100, 5, 40, 120, 200, 200);
		// Lets delayed work posted after the pull run before the checks.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals("pulled;", host.run("userVariable.log"));
		// The single reload comes from root.web.refresh() in the script.
		assertEquals(1, Shadows.shadowOf(inner(host)).getReloadInvocations());
	}

	@Test
	public void formResubmissionAsksBeforeResending() throws Exception {
		MomlTestHost host = host("src=\"http://127.0.0.1/a.html\"", "");
		WebView w = inner(host);
		final StringBuilder answers = new StringBuilder();
		// Records the messages in the order they arrive: what 1 is logged as resend, and anything
		// else as dontResend.
		Handler handler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message m) {
				answers.append(m.what == 1 ? "resend;" : "dontResend;");
				return true;
			}
		});
		// Message 0 is passed as the dontResend message and message 1 as the resend message.
		Shadows.shadowOf(w).getWebViewClient().onFormResubmission(w, handler.obtainMessage(0), handler.obtainMessage(1));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(w).getWebViewClient().onFormResubmission(w, handler.obtainMessage(0), handler.obtainMessage(1));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Shadows.shadowOf(w).getWebViewClient().onFormResubmission(w, handler.obtainMessage(0), handler.obtainMessage(1));
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		// The chosen messages are delivered through the looper, so they appear only after
		// settling: positive resends, while negative and cancel both do not.
		MomlTestHost.settle();
		assertEquals("resend;dontResend;dontResend;", answers.toString());
	}

	@Test
	public void chromeClientShowsVideoDialogsAndNewWindows() throws Exception {
		MomlTestHost host = host("src=\"http://127.0.0.1/a.html\" onCreateWindow=\"function.log\"", "");
		WebView w = inner(host);
		WebChromeClient chrome = Shadows.shadowOf(w).getWebChromeClient();
		// Full-screen video covers the view until back leaves it.
		final boolean[] hidden = new boolean[1];
		// A stand-alone view shown as the page's full-screen custom view.
		View video = new View(host.activity);
		chrome.onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
			public void onCustomViewHidden() {
				hidden[0] = true;
			}
		});
		assertTrue(video.getParent() != null);
		// While the custom view is shown, back is available and hides it.
		assertEquals("true", host.run("root.web.canBack()"));
		host.run("root.web.back()");
		assertTrue(hidden[0]);
		assertNull(video.getParent());
		// With the custom view gone and no page history, back is no longer available.
		assertEquals("false", host.run("root.web.canBack()"));
		// A page's alert is titled with its origin.
		chrome.onJsAlert(w, "http://127.0.0.1/x.html", "hello", null);
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The title is the page's scheme and host, without the path.
		assertEquals("http://127.0.0.1", Shadows.shadowOf(alert).getTitle().toString());
		assertEquals("hello", Shadows.shadowOf(alert).getMessage().toString());
		// A link opening a new window goes to onCreateWindow.
		Shadows.shadowOf(w).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://127.0.0.1/new.html"));
		// Returning true means the control takes the request for a new window.
		assertTrue(chrome.onCreateWindow(w, false, true, null));
		MomlTestHost.settle();
		// The hook receives the hit test type, and SRC_ANCHOR_TYPE has the value 7 in Android.
		assertEquals("7;", host.run("userVariable.log"));
	}
}
