/*
 * Runs script functions, INIT commands and event attributes from one document loaded through
 * MomlTestHost, and reads the results back with h.run. Each test loads DOC afresh, and sub.xml
 * fills container c so that the test can check handler scope against a child document.
 */
package org.fenmevex.moml.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.core.MOMLUIObjectHandler;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A document's FUNCTION items, INIT items, onCreate handlers and event attributes. */
@RunWith(RobolectricTestRunner.class)
public class FunctionTest {
	/**
	 * FUNCTION ids declare their parameters. The tests expect the last CMD's value as the
	 * function's result, and a condition with elseCmd or an ELSECMD child picks the branch.
	 */
	private static final String DOC = "<FUNCTION id=\"f(a, b)\"><CMD cmd=\"a + b\"/></FUNCTION>"
			+ "<FUNCTION id=\"sum(n)\"><CMD cmd=\"s = 0\"/><LOOP index=\"i\" from=\"1\" to=\"n\">"
			+ "<CONTINUE condition=\"i == 3\"/><BREAK condition=\"i &gt; 5\"/><CMD cmd=\"s = s + i\"/></LOOP><CMD cmd=\"s\"/></FUNCTION>"
			+ "<FUNCTION id=\"down()\"><CMD cmd=\"s = ''\"/><LOOP index=\"k=10\" step=\"-2\" count=\"3\"><CMD cmd=\"s = s + k + ','\"/></LOOP><CMD cmd=\"s\"/></FUNCTION>"
			+ "<FUNCTION id=\"sign(a)\"><RETURN condition=\"a == 0\" cmd=\"'zero'\"/><CMD condition=\"a &gt; 0\" cmd=\"'pos'\" elseCmd=\"'neg'\"/></FUNCTION>"
			+ "<FUNCTION id=\"sign2(a)\"><CMD condition=\"a &gt; 0\" cmd=\"r = 'pos'\"><ELSECMD cmd=\"r = 'neg'\"/></CMD><CMD cmd=\"r\"/></FUNCTION>"
			+ "<INIT cmd=\"userVariable.init = function.f('init', 1)\"/>"
			+ "<UILAYOUT><WINDOW id=\"b\" layout=\"0,0,30,40\" onClick=\"userVariable.clicked = caller.id\" onCreate=\"userVariable.created = caller.id\"/>"
			+ "<CONTAINER id=\"c\" layout=\"0,100,100,100\" src=\"sub.xml\"/></UILAYOUT>";

	private static MomlTestHost load() throws Exception {
		return new MomlTestHost(MomlTestHost.map(
				"applicationInfo.xml", MomlTestHost.app(""),
				"start.xml", "<MOML version=\"1.0\">" + DOC + "</MOML>",
				"sub.xml", "<MOML version=\"1.0\">"
						+ "<UILAYOUT><WINDOW id=\"w\" layout=\"0,0,10,10\"/></UILAYOUT></MOML>"));
	}

	@Test
	public void functionItemsFollowConditionsLoopsAndFlowControl() throws Exception {
		MomlTestHost h = load();
		// 1 + 2 + 4 + 5: CONTINUE skips 3, BREAK ends the loop at 6
		assertEquals("12", h.run("function.sum(10)"));
		// index k=10 sets the start value, step -2 counts down, and count 3 stops after three
		// passes: 10, 8, 6.
		assertEquals("10,8,6,", h.run("function.down()"));
		// RETURN ends the function when its condition holds, so the later CMD never runs for 0.
		assertEquals("zero", h.run("function.sign(0)"));
		assertEquals("pos", h.run("function.sign(2)"));
		assertEquals("neg", h.run("function.sign(-1)"));
		assertEquals("pos", h.run("function.sign2(2)"));
		assertEquals("neg", h.run("function.sign2(-1)"));
	}

	@Test
	public void initItemsAndEventAttributesRunTheirScripts() throws Exception {
		MomlTestHost h = load();
		// The INIT item runs during load; function.f joins 'init' and 1 into init1.
		assertEquals("init1", h.run("userVariable.init"));
		// onCreate ran during load with caller set to the WINDOW, so its id b was stored.
		assertEquals("b", h.run("userVariable.created"));
		h.find("root.b").performClick();
		assertEquals("b", h.run("userVariable.clicked"));
	}

	@Test
	public void onCreateReachesTheHostsHandlerBeforeTheAttribute() throws Exception {
		MomlTestHost h = load();
		final List<String> events = new ArrayList<String>();
		h.view().addUIObjectHandler("root.b", new MOMLUIObjectHandler() {
			public MOMLUIObject onCreateChild(MOMLUIObject parent, String id, String windowType) {
				return null;
			}

			public String onEvent(MOMLUIObject target, String eventType, String... eventParam) {
				events.add(target.getIdName() + ":" + eventType);
				return "handled";
			}
		});
		// Cleared before reloading, so any value seen afterwards must come from the new load.
		h.run("userVariable.created = ''");
		h.load();
		assertEquals("b:onCreate", events.get(0));
		// the handler answered, so the onCreate attribute did not run
		assertEquals("", h.run("userVariable.created"));
		// A handler added for root.b is not applied to the controls of the sub-document.
		assertNull(h.view().findUIObject("root.c.w").getHandler());
	}
}
