/*
 * Exercises the script interpreter through a loaded application. MomlTestHost.run evaluates text
 * on the root container, and runScript on a control evaluates relative to that control. host loads
 * DOCUMENT as the start document and sub.xml into container c, which supplies the functions f,
 * outer, half and k and the windows to address. listenForErrors collects the source of each error
 * log whose source starts with "script.", and tearDown removes the listener again because it is
 * set through a static call.
 */
package org.fenmevex.moml.framework.pub.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.framework.MomlTestHost;
import org.fenmevex.moml.framework.pub.object.MOMLSaveVariable;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The script interpreter through the framework's wiring: scripts run on the root container (as
 * MainActivity runs them) or on a control of a loaded document.
 */
@RunWith(RobolectricTestRunner.class)
public class MOMLScriptManagerTest {

	/**
	 * Traced values: a1 sits at (10,20) and is 100 by 50, so a2 has left = prev.left + prev.width
	 * = 110, top {10+20} = 30, and width parent.width/4 = 80, with w 320 wide. half gives 320 / 2
	 * = 160, and outer(2) gives f(2,1)*10 + 2 = 32.
	 */
	private static final String DOCUMENT = "<FUNCTION id=\"f(a, b)\"><CMD cmd=\"a+b\"/></FUNCTION>"
			+ "<FUNCTION id=\"outer(a)\"><CMD cmd=\"function.f(a, 1) * 10 + a\"/></FUNCTION>"
			+ "<FUNCTION id=\"half\"><CMD cmd=\"parent.width / 2\"/></FUNCTION>"
			+ "<UILAYOUT><WINDOW id=\"w\" layout=\"0,0,parent.width,parent.height\">"
			+ "<WINDOW id=\"a1\" layout=\"10,20,100,50\"/>"
			+ "<WINDOW id=\"a2\" layout=\"prev.left + prev.width,{10+20},{parent.width/4},50\"/></WINDOW>"
			+ "<CONTAINER id=\"c\" layout=\"0,0,200,100\" src=\"sub.xml\"/></UILAYOUT>";

	private final List<String> errors = new ArrayList<String>();

	@After
	public void tearDown() {
		MOMLLogHandler.setOnLogListenser(null);
	}

	private static MomlTestHost host(String appExtra) throws Exception {
		return new MomlTestHost(MomlTestHost.map(
				"applicationInfo.xml", MomlTestHost.app(appExtra),
				"start.xml", "<MOML version=\"1.0\">" + DOCUMENT + "</MOML>",
				"sub.xml", "<MOML version=\"1.0\"><FUNCTION id=\"k(x)\"><CMD cmd=\"x*2 + parent.width\"/></FUNCTION>"
						+ "<UILAYOUT><WINDOW id=\"in\" layout=\"5,5,50,50\"/></UILAYOUT></MOML>"));
	}

	private void listenForErrors() {
		MOMLLogHandler.setOnLogListenser(new OnLogListener() {
			public void onLog(String name, String source, String message) {
				if (name.equals("error") && source.startsWith("script.")) {
					errors.add(source);
				}
			}
		});
	}

	@Test
	public void expressionsGiveStringResults() throws Exception {
		MomlTestHost h = MomlTestHost.withDocument("<UILAYOUT/>");
		// The last expression gives the result. 10/4 is "2.5" but 8/4 is "2", with no fraction. +
		// with a string concatenates (1 + '2' is 12), while * converts ('3' * 2 is 6). '10' > '9'
		// is true, so number-like strings compare as numbers.
		String[][] cases = {
				{ "1+2", "3" }, { "'a' + \"b\"", "ab" }, { "1 + '2'", "12" }, { "7-2*3", "1" }, { "(1+2)*3", "9" },
				{ "10/4", "2.5" }, { "8/4", "2" }, { ".5+1", "1.5" }, { "-3", "-3" }, { "'it\\'s'", "it's" },
				{ "1<2 && 2>=3", "false" }, { "1 != 2 || 0", "true" }, { "!0", "true" }, { "'10' > '9'", "true" },
				{ "'abc' == 'abc'", "true" }, { "x = 5; x * 2", "10" }, { "y = 'a'; y = y + 'b'", "ab" },
				{ "t = '1 '; t + 2", "1 2" }, { "'3' * 2", "6" } };
		for (String[] c : cases) {
			assertEquals(c[0], c[1], h.run(c[0]));
		}
		// MainActivity compares the result of an unset value with == ""
		assertSame("", h.run("saveVariable.neverSet"));
		assertEquals("true", h.run("userVariable.neverSet == ''"));
	}

	@Test
	public void namesReachStoresObjectsControlsAndFunctions() throws Exception {
		MomlTestHost h = host("");
		assertEquals("u2", h.run("userVariable.x = 'u'; saveVariable.y = 2; userVariable.x + saveVariable.y"));
		assertEquals("3", h.run("string.len('abc')"));
		assertEquals("3", h.run("math.max(2, 3)"));
		assertTrue(h.run("date.now").matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// control paths, absolute and relative to the control that runs the script
		assertEquals("100", h.run("root.w.a1.width"));
		// root.a2 resolves even though a2 sits inside w.
		assertEquals("110", h.run("root.a2.left"));
		assertEquals("30", h.run("root.a2.top"));
		assertEquals("80", h.run("root.a2.width"));
		AttributedFrameLayout a1 = (AttributedFrameLayout) h.find("root.a1");
		// From a1: parent is w (320 wide), next is a2 (left 110), a bare id reaches the sibling
		// a2, and caller is a1 itself (top 20).
		assertEquals("320", a1.runScript("parent.width"));
		assertEquals("110", a1.runScript("next.left"));
		assertEquals("30", a1.runScript("a2.top"));
		assertEquals("20", a1.runScript("caller.top"));
		// function calls: arguments in a frame, nested frames, without parentheses, with a path
		assertEquals("5", h.run("function.f(2, 3)"));
		assertEquals("32", h.run("function.outer(2)"));
		// The inner call's result becomes an argument: f(1,2) is 3, and 3 + 3 gives 6.
		assertEquals("6", h.run("function.f(function.f(1, 2), 3)"));
		assertEquals("160", h.run("function.half"));
		// k runs in c's context: 21*2 + c's parent.width of 200 gives 242.
		assertEquals("242", h.view().getRootContainer().runCommand("{function.root.c.k(21)}", null));
		// event arguments arrive escaped, as strings
		assertEquals("it's a\\b", ((AttributedFrameLayout) h.view().getRootContainer()).runAction("function.f", "it's ", "a\\b"));
	}

	@Test
	public void indexesPickListRows() throws Exception {
		// dataSource is escaped XML holding three p rows, and each cell's text is its row's node
		// value. items[1] is b, and an index may be an expression: i + 1 = 2 picks c.
		MomlTestHost h = MomlTestHost.withDocument("<UILAYOUT><LIST id=\"list\" layout=\"0,0,parent.width,200\" dataList=\"/l/p\""
				+ " dataSource=\"&lt;l&gt;&lt;p&gt;a&lt;/p&gt;&lt;p&gt;b&lt;/p&gt;&lt;p&gt;c&lt;/p&gt;&lt;/l&gt;\">"
				+ "<ITEM><EDIT id=\"cell\" layout=\"0,0,100,40\" text=\"{xpath.evaluate('.')}\"/></ITEM></LIST></UILAYOUT>");
		assertEquals("b", h.run("root.list.items[1].cell.text"));
		assertEquals("c", h.run("i = 1; root.list.items[i + 1].cell.text"));
	}

	@Test
	public void userVariableLastsTheSessionAndSaveVariableARestart() throws Exception {
		MomlTestHost h = MomlTestHost.withDocument("<UILAYOUT/>");
		h.run("userVariable.u = 'session'; saveVariable.s = 'kept'");
		// RegIntentService stores its token from a worker thread
		final AttributedFrameLayout root = h.view().getRootContainer();
		// join makes sure the write from the other thread has finished before anything is checked.
		Thread worker = new Thread() {
			public void run() {
				root.runCommand("saveVariable.n =5", "");
			}
		};
		worker.start();
		worker.join();
		assertEquals("session", h.run("userVariable.u"));
		String dataPath = h.view().getRootContainer().getMomlContext().getApplicationInfo().getDataPath();
		// Destroying the activity leaves saveVariable.dat on disk.
		h.controller.pause().stop().destroy();
		assertTrue(new File(dataPath, "saveVariable.dat").exists());

		// a new process: nothing of the old one is left in memory
		ReflectionHelpers.setStaticField(MOMLSaveVariable.class, "saveVariables", new HashMap<Object, Object>());
		MomlTestHost again = MomlTestHost.withDocument("<UILAYOUT/>");
		assertEquals("kept", again.run("saveVariable.s"));
		// n + 1 gives 6, not 51, so the value written as n =5 comes back as a number.
		assertEquals("6", again.run("saveVariable.n + 1"));
		assertSame("", again.run("userVariable.u"));
	}

	@Test
	public void scriptErrorsAreReportedAndGiveEmpty() throws Exception {
		MomlTestHost h = host("");
		listenForErrors();
		// Every case gives "" and logs its own source. The last case shows that an error in one
		// part empties the whole result, even after f(1, 2) succeeded.
		String[][] cases = {
				{ "1 +", "script.syntaxError" }, { "nosuch.x", "script.objectNotFound" },
				{ "math.nosuch(1)", "script.methodNotFound" }, { "string.toDouble('x')", "script.exceptionInFunction" },
				{ "function.nosuch(1)", "script.functionNotFound" }, { "userVariable.q = 'abc'; userVariable.q[0]", "script.notAList" },
				{ "function.f(1, 2) + function.root.c.nosuch", "script.functionNotFound" } };
		for (String[] c : cases) {
			errors.clear();
			assertSame(c[0], "", h.run(c[0]));
			assertEquals(c[0], c[1], errors.get(0));
		}
	}

	@Test
	public void suppressFilterDropsMatchingErrors() throws Exception {
		// In suppressError, | separates patterns and * matches any rest, so objectNotFound and
		// syntaxError are dropped and only methodNotFound is reported.
		MomlTestHost h = host("<DEBUG suppressError=\"script.object*|script.syntaxError\"/>");
		listenForErrors();
		h.run("nosuch.x");
		h.run("1 +");
		h.run("math.nosuch(1)");
		assertEquals("[script.methodNotFound]", errors.toString());
	}

	@Test
	public void delayedCommandKeepsItsArgumentsAndLocals() throws Exception {
		// the delay goes through ScriptEvaluator.evalLong; the frame and the local table are kept for the later run
		MomlTestHost h = MomlTestHost.withDocument("<FUNCTION id=\"later(v)\"><CMD cmd=\"t = v * 2\"/>"
				+ "<CMD delay=\"90\" cmd=\"userVariable.done = v + '/' + t\"/></FUNCTION><UILAYOUT/>");
		// later(4) sets t to 8 and schedules the second command 90 ms ahead, so done is still
		// unset right after the call.
		assertSame("", h.run("function.later(4); userVariable.done"));
		ShadowLooper.idleMainLooper(80, TimeUnit.MILLISECONDS);
		assertSame("", h.run("userVariable.done"));
		// The clock now reaches 100 ms, past the 90 ms delay, so the command runs with v = 4 and t
		// = 8 and gives "4/8".
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		assertEquals("4/8", h.run("userVariable.done"));
	}
}
