/*
 * Registers a plug-in control, Gauge, and a plug-in script object, Counter, on the MOMLView after
 * the start document has loaded. It then loads markup that uses them into a container and calls
 * them from scripts. A script call reaches callFunction by name, after the method is declared in
 * getObjectApiInfo; names a class does not handle go to its base class. BIGGAUGE is registered as
 * a default component over GAUGE, and the test checks that its calls reach a Gauge. Gauge creates
 * its TextView in createView and records its frame in layout, so setLevel and frame depend on
 * those having been called first.
 */
package org.fenmevex.moml.framework.pub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.fenmevex.moml.framework.MomlTestHost;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fennonia.mobile.DefaultObjectComponent;
import com.fennonia.mobile.DefaultUIComponent;

/** Controls and script objects a host registers on its MOMLView, made from markup and called by scripts. */
@RunWith(RobolectricTestRunner.class)
public class PluginComponentTest {

	/** A plug-in control: shows a level, takes it from scripts, reports changes and its frame. */
	public static class Gauge extends DefaultUIComponent {
		/**
		 * Set by createView; setLevel dereferences it, so it must not run before the view exists.
		 */
		TextView text;
		/**
		 * Stays null until layout has run.
		 */
		String frame;

		public View createView(Context c) {
			text = new TextView(c);
			text.setText("level 0");
			return text;
		}

		public void layout(int x, int y, int w, int h) {
			// Stored as "x,y,w,h"; for a layout of "10,20,100,50" frame() returns exactly that
			// string.
			frame = x + "," + y + "," + w + "," + h;
		}

		public ObjectApiInfo getObjectApiInfo() {
			ObjectApiInfo info = ObjectApiInfo.createObjectApiInfo("GAUGE", "1.0.0", "1.0.0", "", (Object) null);
			// The third argument, 1 for setLevel and 0 for frame, matches how many arguments each
			// method reads in callFunction.
			info.registerMethod("setLevel", null, 1, "1.0.0", "1.0.0", "");
			info.registerMethod("frame", null, 0, "1.0.0", "1.0.0", "");
			return info;
		}

		public String callFunction(String name, Object... args) {
			if (name.equals("setLevel")) {
				// The script's argument must arrive as a Number, or the cast throws; setLevel(7)
				// shows "level 7".
				text.setText("level " + ((Number) args[0]).intValue());
				// raised through the base component back to the window's script attribute
				return onEvent("onLevel");
			}
			if (name.equals("frame")) {
				return frame;
			}
			// Any other name goes to the base component.
			return super.callFunction(name, args);
		}
	}

	/** A plug-in script object that counts. */
	public static class Counter extends DefaultObjectComponent {
		/**
		 * A running sum kept for the life of the object, so calls build on one another.
		 */
		int total;

		public ObjectApiInfo getObjectApiInfo() {
			ObjectApiInfo info = ObjectApiInfo.createObjectApiInfo("counter", "1.0.0", "1.0.0", "", (Object) null);
			info.registerMethod("add", null, 1, "1.0.0", "1.0.0", "");
			info.registerMethod("base", null, 0, "1.0.0", "1.0.0", "");
			return info;
		}

		public String callFunction(String name, Object... args) {
			if (name.equals("add")) {
				// add(2) returns "2", then add(3) returns "5".
				total += ((Number) args[0]).intValue();
				return String.valueOf(total);
			}
			if (name.equals("base")) {
				// The test expects "forwards", so this registered object has a base.
				return getBase() == null ? "none" : "forwards";
			}
			return super.callFunction(name, args);
		}
	}

	@Test
	public void hostRegisteredControlAndObjectWorkFromMarkupAndScripts() throws Exception {
		MomlTestHost h = MomlTestHost.withDocument("<UILAYOUT><LABEL id=\"l\" layout=\"0,0,200,20\"/>"
				+ "<CONTAINER id=\"c\" layout=\"0,30,300,200\"/></UILAYOUT>");
		// GAUGE is registered with "WINDOW" as its parent tag, and the control the markup makes
		// turns out to be a MOMLUIComponentWindow.
		assertTrue(h.view().registerUIComponent(Gauge.class.getName(), "GAUGE", "WINDOW", null));
		// a default component over a registered one forwards everything to it
		assertTrue(h.view().registerUIComponent(DefaultUIComponent.class.getName(), "BIGGAUGE", "GAUGE", null));
		assertTrue(h.view().registerObjectComponent(Counter.class.getName(), "counter", null, null));

		h.write("plug.xml", "<MOML version=\"1.0\"><UILAYOUT>"
				+ "<GAUGE id=\"g\" layout=\"10,20,100,50\" onLevel=\"root.l.text='level changed'\"/>"
				+ "<BIGGAUGE id=\"big\" layout=\"0,100,200,60\"/></UILAYOUT></MOML>");
		// Loading plug.xml into container c creates the controls, which is why their ids sit under
		// root.c.
		h.run("root.c.src = 'plug.xml'");

		View g = h.find("root.c.g");
		assertTrue(g instanceof MOMLUIComponentWindow);
		assertEquals("level 0", UserActions.first(g, TextView.class).getText().toString());
		// The width comes from the layout attribute's third value.
		assertEquals(100, g.getWidth());
		assertEquals("10,20,100,50", h.run("root.c.g.frame()"));

		h.run("root.c.g.setLevel(7)");
		assertEquals("level 7", UserActions.first(g, TextView.class).getText().toString());
		// setLevel raised onLevel, whose script wrote to the label.
		assertEquals("level changed", h.run("root.l.text"));

		h.run("root.c.big.setLevel(3)");
		assertEquals("level 3", UserActions.first(h.find("root.c.big"), TextView.class).getText().toString());
		// The frame reported through BIGGAUGE is its own layout, showing that layout reached the
		// Gauge behind it.
		assertEquals("0,100,200,60", h.run("root.c.big.frame()"));

		assertEquals("2", h.run("counter.add(2)"));
		assertEquals("5", h.run("counter.add(3)"));
		assertEquals("forwards", h.run("counter.base()"));
	}
}
