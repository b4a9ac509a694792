/*
 * Tests the application and res script objects and the log listener by loading documents into
 * MomlTestHost and comparing script results. The log test registers a listener on MOMLLogHandler
 * that appends name|id|message to a list. The listener is static, so tearDown clears it after each
 * test to keep it from reaching later ones.
 */
package org.fenmevex.moml.framework.pub.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.fenmevex.moml.framework.MomlTestHost;
import org.fenmevex.moml.framework.pub.core.MOMLLogHandler;
import org.fenmevex.moml.framework.pub.core.OnLogListener;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** application, res and the log listener, through scripts in a loaded document. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationObjectTest {

	@After
	public void tearDown() {
		MOMLLogHandler.setOnLogListenser(null);
	}

	@Test
	public void applicationDescribesLoadsAndRuns() throws Exception {
		// Three files: applicationInfo naming the app, the start document, and a second document
		// for application.load.
		MomlTestHost h = new MomlTestHost(MomlTestHost.map(
				"applicationInfo.xml", MomlTestHost.app("<NAME name=\"Demo\"/>"),
				"start.xml", "<MOML version=\"1.0\"><UILAYOUT><CONTAINER id=\"c\" layout=\"0,0,100,100\"/></UILAYOUT></MOML>",
				"other.xml", "<MOML version=\"1.0\"><UILAYOUT><CONTAINER id=\"d\" layout=\"0,0,10,10\"/></UILAYOUT></MOML>"));
		assertEquals("Demo|1", h.run("application.name + '|' + application.version"));
		// width and height match the host's root view, which therefore must have been laid out;
		// the next line checks that its width is positive.
		assertEquals(h.view().getWidth() + "x" + h.view().getHeight(), h.run("application.width + 'x' + application.height"));
		assertTrue(h.view().getWidth() > 0);
		// url is the current document's absolute path in storage: form.
		assertEquals("storage:" + h.dir.getAbsolutePath() + "/start.xml", h.run("application.url"));
		// isObject accepts built-in object names and full control ids; unknown names give false.
		assertEquals("true|true|false", h.run("application.isObject('string') + '|' + application.isObject('root.c') + '|' + application.isObject('nope')"));
		assertEquals("Q", h.run("application.runScript('string.upper(\\'q\\')')"));
		// With two arguments, the first names the caller, so caller.fullId inside the script is
		// root.c.
		assertEquals("root.c", h.run("application.runScript('root.c', 'caller.fullId')"));

		h.run("application.load('other.xml')");
		assertEquals("storage:" + h.dir.getAbsolutePath() + "/other.xml", h.run("application.url"));
		// Loading replaces the document: root.d now exists and root.c no longer does.
		assertEquals("true|false", h.run("application.isObject('root.d') + '|' + application.isObject('root.c')"));
	}

	@Test
	public void logAndErrorsReachTheListener() throws Exception {
		final List<String> logs = new ArrayList<String>();
		MOMLLogHandler.setOnLogListenser(new OnLogListener() {
			@Override
			public void onLog(String name, String id, String message) {
				logs.add(name + "|" + id + "|" + message);
			}
		});
		MomlTestHost h = MomlTestHost.withDocument("<UILAYOUT></UILAYOUT>");
		// Drops whatever loading the document logged, so only the calls below count.
		logs.clear();
		h.run("application.log('net.io', 'off')");
		// The filter admits names matching net* unless they match net.http; the results show only
		// the net.io line called after it.
		h.run("application.logFilter = 'net*|!net.http'");
		h.run("application.log('net.io', 'one')");
		h.run("application.log('net.http', 'two')");
		h.run("application.log('db', 'three')");
		// The listener receives name application, id MOMLLOG and the message prefixed with its
		// category in brackets.
		assertEquals("[application|MOMLLOG|[net.io] one]", logs.toString());

		logs.clear();
		// Calling an unknown method is reported with the error id script.methodNotFound.
		h.run("string.nope(1)");
		assertEquals(1, logs.size());
		assertTrue(logs.get(0), logs.get(0).startsWith("error|script.methodNotFound|"));
		// Once the error id matches script.*, the same error no longer reaches the listener, so
		// the count stays at 1.
		h.run("application.suppressErrorFilter = 'script.*'");
		h.run("string.nope(1)");
		assertEquals(1, logs.size());
	}

	@Test
	public void resGivesStringsOfTheLanguage() throws Exception {
		// Strings come from three places: a file named in applicationInfo, written both as a
		// per-language STRINGS block and with a lang attribute; a file loaded later with res.load;
		// and STRINGS in the start document, with one attribute per language.
		MomlTestHost h = new MomlTestHost(MomlTestHost.map(
				"applicationInfo.xml", MomlTestHost.app("<STRING src=\"strings.xml\"/>"),
				"strings.xml", "<MOML><STRINGS lang=\"en\"><STRING key=\"bye\" value=\"Bye\"/></STRINGS>"
						+ "<STRING key=\"bye\" lang=\"ko\" value=\"잘 가\"/></MOML>",
				"more.xml", "<MOML><STRING key=\"more\" en=\"More\" ko=\"더\"/></MOML>",
				"start.xml", "<MOML version=\"1.0\"><STRINGS><STRING key=\"hello\" en=\"Hello\" ko=\"안녕\"/>"
						+ "<STRING key=\"cnt\" en=\"%1 of %2 (100%%)\" ko=\"%2 중 %1\"/></STRINGS>"
						+ "<FUNCTION id=\"s()\"><CMD cmd=\"res.str('hello') + '|' + res.str('bye') + '|' + res.paramStr('cnt', 3, 5) + '|' + res.str('more')\"/></FUNCTION>"
						+ "<FUNCTION id=\"load()\"><CMD cmd=\"res.load('more.xml')\"/></FUNCTION>"
						+ "<UILAYOUT></UILAYOUT></MOML>"));
		// The language starts as en.
		assertEquals("en", h.run("res.lang"));
		// paramStr puts its arguments in place of %1 and %2 and turns %% into %; more.xml is not
		// loaded yet, so that key comes back as itself.
		assertEquals("Hello|Bye|3 of 5 (100%)|more", h.run("function.s"));
		h.run("function.load");
		h.run("res.lang = 'ko'");
		// The ko template puts %2 first, which gives 5 before 3.
		assertEquals("안녕|잘 가|5 중 3|더", h.run("function.s"));
		h.run("res.lang = 'fr'");
		// A language with no strings returns each key as it is.
		assertEquals("hello|bye|cnt|more", h.run("function.s"));
	}
}
