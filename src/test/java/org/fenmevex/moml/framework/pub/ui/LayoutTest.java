/*
 * Each test loads a MOML document through MomlTestHost, finds its views by dotted path from root,
 * and checks their boxes or the values scripts read back. Scripts run through the host also change
 * layout, visibility and scrolling, and the test then checks the views again. Where an effect,
 * scroll or keyboard change plays over time, the main looper is idled for a set time, with a
 * settle after it, before the result is checked. The box and assertBox helpers give one readable
 * form for every geometry check.
 */
package org.fenmevex.moml.framework.pub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.fenmevex.moml.framework.MomlTestHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;

/** Layout of a document: positions and sizes, align, resize, visibility, containers, scrolling windows, themes. */
@RunWith(RobolectricTestRunner.class)
public class LayoutTest {

	/**
	 * Left and top are View coordinates, so they are relative to the parent, not the screen.
	 */
	private static int[] box(View v) {
		return new int[] { v.getLeft(), v.getTop(), v.getWidth(), v.getHeight() };
	}

	/**
	 * Both sides are compared as Arrays.toString text, so a failure prints the expected and actual
	 * boxes side by side, labelled by what.
	 */
	private static void assertBox(String what, View v, int... expected) {
		assertEquals(what, java.util.Arrays.toString(expected), java.util.Arrays.toString(box(v)));
	}

	@Test
	public void layoutFormulasUnitsAndAlign() throws Exception {
		// Worked numbers: w is parent.width-20 = 300, so the root is 320 wide. For b, prev.right
		// is a's left 5 plus its width 50, which is 55, and 55+5 = 60. It takes a's top 5, 1in =
		// 160 and prev.height*2 = 40.
		MomlTestHost h = MomlTestHost.withDocument("<UILAYOUT>"
				+ "<WINDOW id=\"w\" layout=\"10,20,parent.width-20,200\">"
				+ "<LABEL id=\"a\" layout=\"5,5,50,20\"/>"
				+ "<LABEL id=\"b\" layout=\"prev.right+5,prev.top,1in,prev.height*2\"/></WINDOW>"
				+ "<WINDOW id=\"lin\" layout=\"0,250,200,100\" align=\"linear:vertical|hCenter\">"
				+ "<LABEL id=\"c\" layout=\"50,20\"/><LABEL id=\"d\" layout=\"80,30\"/></WINDOW>"
				+ "<WINDOW id=\"fl\" layout=\"200,250,100,100\" align=\"flow\">"
				+ "<LABEL id=\"e\" layout=\"60,20\"/><LABEL id=\"f\" layout=\"60,20\"/></WINDOW>"
				+ "</UILAYOUT>");
		assertBox("parent.width-20", h.find("root.w"), 10, 20, 300, 200);
		// one inch is 160 px on the default screen
		assertBox("prev.right, prev.top, units", h.find("root.b"), 60, 5, 160, 40);
		// Scripts read the same derived edge the layout used, 5 + 50.
		assertEquals("55", h.run("root.w.a.right"));

		// linear: stacked top to bottom, the column centred; flow: wraps when a row is full
		assertBox("linear first", h.find("root.c"), 60, 0, 50, 20);
		// The linear column is as wide as its widest child (80) and is centred, (200-80)/2 = 60.
		// Each child starts at the column's left edge, and d sits below c's height of 20.
		assertBox("linear second", h.find("root.d"), 60, 20, 80, 30);
		// e fills 60 of the 100 px row, and f's 60 more would pass 100, so f wraps to y 20, under
		// e.
		assertBox("flow wraps", h.find("root.f"), 0, 20, 60, 20);

		// Each setter changes only its own dimension, so b keeps its left, top and height.
		h.run("root.w.b.setWidth(30)");
		h.run("root.w.setTop(0)");
		assertBox("script setters", h.find("root.b"), 60, 5, 30, 40);
		assertEquals(0, h.find("root.w").getTop());
	}

	@Test
	public void designSizeScalesAndResizeGrows() throws Exception {
		// designed for 160 x 207 on a 320 x 414 screen: everything doubles, resize adds the growth
		MomlTestHost h = MomlTestHost.withDocument("<UILAYOUT portrait=\"160,207\">"
				+ "<LABEL id=\"s\" layout=\"10,10,50,20\"/>"
				+ "<LABEL id=\"r\" layout=\"0,100,100,20\" resize=\"right\"/>"
				+ "<LABEL id=\"f\" layout=\"0,0,100,20\" resize=\"fill\"/>"
				+ "</UILAYOUT>");
		// The 160x207 design on a 320x414 screen scales by 2, so 10,10,50,20 becomes 20,20,100,40.
		assertBox("scaled", h.find("root.s"), 20, 20, 100, 40);
		assertBox("grows right", h.find("root.r"), 0, 100, 260, 20);
		assertBox("grows both ways", h.find("root.f"), 0, 0, 260, 227);
	}

	@Test
	public void visibilityWithShowAndHideEffects() throws Exception {
		MomlTestHost h = MomlTestHost.withDocument("<UILAYOUT><LABEL id=\"l\" layout=\"0,0,200,20\"/>"
				+ "<POPUP id=\"p\" layout=\"0,100,100,100\" visible=\"false\" showEffect=\"fade:500\" hideEffect=\"slide:500,left\""
				+ " onShow=\"root.l.text='shown'\" onHide=\"root.l.text='hidden'\"/>"
				+ "<LABEL id=\"g\" layout=\"0,300,50,20\" visible=\"gone\"/></UILAYOUT>");
		View p = h.find("root.p");
		// visible="false" gives INVISIBLE, not GONE; only the value "gone" removes the view from
		// layout.
		assertEquals(View.INVISIBLE, p.getVisibility());
		assertEquals(View.GONE, h.find("root.g").getVisibility());

		h.run("root.p.visible = true");
		// Showing takes effect, and onShow runs, without any looper idling.
		assertEquals(View.VISIBLE, p.getVisibility());
		assertEquals("shown", h.run("root.l.text"));
		// The script reads visibility back as the word "visible", not the boolean it was set with.
		assertEquals("visible", h.run("root.p.visible"));

		// the effect plays on a snapshot of the popup, in a frame added over it and removed after
		final java.util.List<String> frames = new java.util.ArrayList<String>();
		((android.view.ViewGroup) h.find("root")).setOnHierarchyChangeListener(new android.view.ViewGroup.OnHierarchyChangeListener() {
			// The listener records each child added to or removed from root, which exposes the
			// temporary frame the hide effect uses.
			public void onChildViewAdded(View parent, View child) {
				frames.add("+" + child.getClass().getSimpleName());
			}

			public void onChildViewRemoved(View parent, View child) {
				frames.add("-" + child.getClass().getSimpleName());
			}
		});
		h.run("root.p.visible = false");
		// 600 ms covers the 500 ms slide, and the settle lets the frame's removal run.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		MomlTestHost.settle();
		assertEquals(View.INVISIBLE, p.getVisibility());
		assertEquals("hidden", h.run("root.l.text"));
		assertEquals("[+FrameLayout, -FrameLayout]", frames.toString());
	}

	@Test
	public void containerLoadsItsSrcDocument() throws Exception {
		// The map serves the named files as the application's documents; part2.xml is loaded only
		// once a script switches src to it.
		MomlTestHost h = new MomlTestHost(MomlTestHost.map(
				"applicationInfo.xml", MomlTestHost.app(""),
				"start.xml", "<MOML version=\"1.0\"><UILAYOUT><LABEL id=\"l\" layout=\"0,0,200,20\"/>"
						+ "<CONTAINER id=\"c\" layout=\"0,50,200,200\" src=\"part1.xml\" onLoad=\"root.l.text='loaded '+root.c.src\"/></UILAYOUT></MOML>",
				"part1.xml", "<MOML version=\"1.0\"><UILAYOUT><LABEL id=\"t\" layout=\"0,0,100,20\" text=\"one\"/></UILAYOUT></MOML>",
				"part2.xml", "<MOML version=\"1.0\"><UILAYOUT><LABEL id=\"t\" layout=\"10,10,100,20\" text=\"two\"/></UILAYOUT></MOML>"));
		// The loaded document's controls are reached through the container's id, as root.c.t.
		assertEquals("one", h.run("root.c.t.text"));
		assertEquals("loaded part1.xml", h.run("root.l.text"));

		h.run("root.c.src = 'part2.xml'");
		assertEquals("two", h.run("root.c.t.text"));
		// The new document replaces the old one's controls, and its own layout (left 10) applies.
		assertEquals(10, h.find("root.c.t").getLeft());
	}

	@Test
	public void windowsScrollEachWayAndReportIt() throws Exception {
		MomlTestHost h = MomlTestHost.withDocument("<UILAYOUT><LABEL id=\"l\" layout=\"0,0,300,20\"/>"
				+ "<WINDOW id=\"v\" layout=\"0,30,100,100\" scroll=\"vertical\" onScroll=\"root.l.text='v '+root.v.scrollY\">"
				+ "<LABEL id=\"vt\" layout=\"0,0,100,400\"/></WINDOW>"
				+ "<WINDOW id=\"hz\" layout=\"110,30,100,100\" scroll=\"horizontal\"><LABEL id=\"ht\" layout=\"0,0,400,100\"/></WINDOW>"
				+ "<WINDOW id=\"two\" layout=\"0,150,100,100\" scroll=\"vertical|horizontal\" onScroll=\"root.l.text='two '+root.two.scrollX+','+root.two.scrollY\">"
				+ "<LABEL id=\"tt\" layout=\"0,0,300,300\"/></WINDOW></UILAYOUT>");
		UserActions.drag(h.find("root.v"), 50, 90, 50, 30);
		int y = Integer.parseInt(h.run("root.v.scrollY"));
		// The finger moves 60 px, and the range below 60 leaves room for the touch slop a scroll
		// view takes before it scrolls.
		assertTrue("dragged up by about 60: " + y, y > 30 && y <= 60);
		assertEquals("v " + y, h.run("root.l.text"));

		UserActions.drag(h.find("root.hz"), 90, 50, 20, 50);
		assertTrue(Integer.parseInt(h.run("root.hz.scrollX")) > 30);
		// A horizontal-only window never moves vertically.
		assertEquals("0", h.run("root.hz.scrollY"));

		// the two-way window follows the finger on both axes and stops at the content's edge
		UserActions.drag(h.find("root.two"), 90, 90, 40, 60);
		int x2 = Integer.parseInt(h.run("root.two.scrollX"));
		int y2 = Integer.parseInt(h.run("root.two.scrollY"));
		// The finger moved 50 across and 30 down, so the horizontal scroll must be the larger.
		assertTrue(x2 + "," + y2, x2 > 20 && y2 > 10 && x2 > y2);
		assertEquals("two " + x2 + "," + y2, h.run("root.l.text"));
		// The 300 px content in a 100 px window can scroll at most 200, so x 500 stops at 200
		// while y 150 is within range and stays.
		h.run("root.two.scrollTo(500, 150)");
		assertEquals("200", h.run("root.two.scrollX"));
		assertEquals("150", h.run("root.two.scrollY"));
	}

	@Test
	public void themedAttributesApply() throws Exception {
		MomlTestHost h = MomlTestHost.withDocument("<THEMES><THEME id=\"scroller\" element=\"WINDOW\" scroll=\"vertical\"/>"
				+ "<THEME element=\"LABEL\" textColor=\"#00FF00\"/></THEMES><UILAYOUT>"
				+ "<WINDOW id=\"w\" themeId=\"scroller\" layout=\"0,0,100,100\"><LABEL id=\"big\" layout=\"0,0,100,400\"/></WINDOW>"
				+ "<WINDOW id=\"plain\" layout=\"100,0,100,100\"/></UILAYOUT>");
		// The WINDOW theme applies only through its themeId, and its scroll attribute turns that
		// window into a scroll view. The LABEL theme has no id and reaches every LABEL.
		assertTrue(h.find("root.w") instanceof MOMLUIScrollView);
		assertTrue(!(h.find("root.plain") instanceof MOMLUIScrollView));
		h.run("root.w.scrollY = 50");
		assertEquals("50", h.run("root.w.scrollY"));
		assertEquals("#00FF00", h.run("root.big.textColor"));
	}

	@Test
	public void keyboardPushesTheFocusedEditAboveIt() throws Exception {
		MomlTestHost h = MomlTestHost.withDocument("<UILAYOUT>"
				+ "<EDIT id=\"top\" layout=\"0,0,200,30\" keyboardMargin=\"20\"/>"
				+ "<EDIT id=\"e\" layout=\"0,350,200,30\" keyboardMargin=\"20\"/></UILAYOUT>");
		View root = h.view().getRootContainer();
		// the keyboard takes the lower 200 px of the screen
		org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowDisplay.getDefaultDisplay()).setHeight(270);
		Rect visible = new Rect();
		root.getWindowVisibleDisplayFrame(visible);

		// first finds the EditText inside the EDIT control, which is the view that takes focus.
		UserActions.first(h.find("root.top"), EditText.class).requestFocus();
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		assertEquals("an edit above the keyboard moves nothing", 0, root.getTop());

		EditText e = UserActions.first(h.find("root.e"), EditText.class);
		e.requestFocus();
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		MomlTestHost.settle();
		int[] loc = new int[2];
		e.getLocationOnScreen(loc);
		// The lower edit is raised until its bottom on screen is keyboardMargin (20) above the
		// visible frame's bottom.
		assertEquals("the edit's bottom sits the margin above the keyboard", visible.bottom - 20, loc[1] + e.getHeight());
	}
}
