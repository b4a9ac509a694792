/*
 * Loads MOML documents through MomlTestHost and checks what the framework builds from them:
 * controls found by dotted full ids, their pixel bounds, settings read from applicationInfo.xml,
 * letterboxing under AUTOFIT, and how load errors are reported. A log listener is set before each
 * test and cleared after it. Assertions compare the collected name and id pairs, so the expected
 * list pins down exactly which errors or log calls each step produces.
 */
package org.fenmevex.moml.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.core.framework.LayoutFrame;
import org.fenmevex.moml.framework.pub.core.MOMLLogHandler;
import org.fenmevex.moml.framework.pub.core.OnLogListener;
import org.fenmevex.moml.framework.pub.object.MOMLApplication;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/** The application info and its theme, the start document's controls and sub-documents. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationLoadTest {
	/**
	 * Each entry keeps only the log name and id, so assertions do not depend on the wording of
	 * messages.
	 */
	private final List<String> logs = new ArrayList<String>();

	@Before
	public void listen() {
		MOMLLogHandler.setOnLogListenser(new OnLogListener() {
			public void onLog(String name, String id, String message) {
				logs.add(name + " " + id);
			}
		});
	}

	@After
	public void stopListening() {
		// The listener is a static hook, so clearing it keeps one test's logging out of a later
		// test's list.
		MOMLLogHandler.setOnLogListenser(null);
	}

	private static String bounds(View v) {
		// Gives left,top,width,height, the same order as a layout attribute.
		return v.getLeft() + "," + v.getTop() + "," + v.getWidth() + "," + v.getHeight();
	}

	@Test
	public void startDocumentBuildsControlsWithIdsFullIdsAndLayout() throws Exception {
		MomlTestHost h = MomlTestHost.withDocument("<UILAYOUT><CONTAINER id=\"a\" layout=\"10,20,100,50\">"
				+ "<WINDOW id=\"b\" layout=\"5,6,parent.width-10,30\"/></CONTAINER></UILAYOUT>");
		LayoutFrame b = h.find("root.a.b");
		assertEquals("b", b.id);
		assertEquals("root.a", ((LayoutFrame) b.getParent()).getFullId());
		assertEquals("10,20,100,50", bounds(h.find("root.a")));
		// parent.width-10 resolves against container a's width of 100, giving 90.
		assertEquals("5,6,90,30", bounds(b));
		// A clean load logs nothing; the list goes into the failure message to show what was
		// logged.
		assertTrue(logs.toString(), logs.isEmpty());
	}

	@Test
	public void applicationInfoSetsBaseThemeResolutionAndLogFilter() throws Exception {
		MomlTestHost h = new MomlTestHost(MomlTestHost.map(
				"applicationInfo.xml", MomlTestHost.app("<BASE url=\"storage:${dir}/base\"/><THEME default=\"ios\" src=\"theme.xml\"/>"
						+ "<RESOLUTION resolution=\"320,480\"/><DEBUG log=\"net*|!net.http\"/>"),
				"theme.xml", "<MOML><THEME id=\"\" element=\"WINDOW\" background=\"#ff0000\"/></MOML>",
				"start.xml", "<MOML version=\"1.0\"><UILAYOUT><WINDOW id=\"w\" layout=\"0,0,10,10\"/>"
						+ "<CONTAINER id=\"c\" layout=\"0,100,100,100\" src=\"/sub.xml\"/></UILAYOUT></MOML>",
				"base/sub.xml", "<MOML version=\"1.0\"><UILAYOUT><WINDOW id=\"x\" layout=\"0,0,10,10\"/></UILAYOUT></MOML>"));
		MOMLApplication app = h.view().getRootContainer().getMomlContext().getApplicationInfo();
		assertEquals("ios", app.getThemeName());
		assertEquals("320,480", app.getUiDefaultResolution());
		// a "/" path is read from BASE
		assertNotNull(h.find("root.c.x"));
		// the application's own theme styles every WINDOW
		assertEquals("#ff0000", ((AttributedFrameLayout) h.find("root.w")).getAttrValue("background"));
		h.run("application.log('net.io', 'a')");
		h.run("application.log('net.http', 'b')");
		// The filter net*|!net.http admits net.io and excludes net.http, so exactly one entry is
		// logged, under application and MOMLLOG.
		assertEquals("[application MOMLLOG]", logs.toString());
	}

	@Test
	public void autofitLetterboxesTheRootBeyondTheTolerance() throws Exception {
		String doc = "<MOML version=\"1.0\"><UILAYOUT portrait=\"320,480\"><WINDOW id=\"w\" layout=\"0,0,320,480\"/></UILAYOUT></MOML>";
		// the view is 320x414: 13.7% off the 320x480 design
		MomlTestHost fitted = new MomlTestHost(MomlTestHost.map(
				"applicationInfo.xml", MomlTestHost.app("<AUTOFIT toleranceRatio=\"5\"/>"), "start.xml", doc));
		// A 320x414 view against a 320x480 design is 13.7% off, beyond the 5% tolerance: the scale
		// is 414/480 = 0.8625, so the width is 320 × 0.8625 = 276, centred at (320 − 276) / 2 =
		// 22.
		assertEquals("22,0,276,414", bounds(fitted.find("root")));
		assertEquals("0,0,276,414", bounds(fitted.find("root.w")));
		// The letterboxed view gets a bitmap background; when there is no letterbox the view has
		// no background.
		assertTrue(fitted.view().getBackground() instanceof BitmapDrawable);

		MomlTestHost tolerant = new MomlTestHost(MomlTestHost.map(
				"applicationInfo.xml", MomlTestHost.app("<AUTOFIT toleranceRatio=\"20\"/>"), "start.xml", doc));
		// At 20% the 13.7% mismatch is tolerated, so the root spans the whole 320x414 view.
		assertEquals("0,0,320,414", bounds(tolerant.find("root")));
		assertNull(tolerant.view().getBackground());
	}

	@Test
	public void missingOrMalformedDocumentsAreReportedNotThrown() throws Exception {
		MomlTestHost h = MomlTestHost.withDocument("<UILAYOUT><WINDOW id=\"w\" layout=\"0,0,10,10\"/>"
				+ "<CONTAINER id=\"m\" layout=\"0,0,10,10\" src=\"missing.xml\"/>"
				+ "<CONTAINER id=\"x\" layout=\"0,0,10,10\" src=\"bad.xml\"/></UILAYOUT>");
		assertNotNull(h.find("root.w"));
		// bad.xml does not exist yet when the document loads, so both containers report a missing
		// file while the rest of the document still builds.
		assertEquals("[error res.fileNotFound, error res.fileNotFound]", logs.toString());
		logs.clear();
		h.write("bad.xml", "<MOML><UILAYOUT><WINDOW id=\"y\"></UILAYOUT></MOML>");
		// Setting src from script reloads the container; the unclosed WINDOW fails parsing and
		// leaves no child.
		h.run("root.x.src = 'bad.xml'");
		assertEquals("[error xml.parse]", logs.toString());
		assertNull(h.find("root.x.y"));

		logs.clear();
		h.write("start.xml", "<MOML><UILAYOUT>");
		// load() reads the files again, so a broken start document or application file is logged
		// as a parse error instead of being thrown.
		h.load();
		assertEquals("[error xml.parse]", logs.toString());
		logs.clear();
		h.write("applicationInfo.xml", "<MOML><APPLICATION>");
		h.load();
		assertEquals("[error xml.parse]", logs.toString());
		logs.clear();
		new java.io.File(h.dir, "applicationInfo.xml").delete();
		h.load();
		// Without the application file more than one entry may be logged, so the test checks only
		// that the missing-file error is there.
		assertTrue(logs.toString(), logs.contains("error res.fileNotFound"));
	}
}
