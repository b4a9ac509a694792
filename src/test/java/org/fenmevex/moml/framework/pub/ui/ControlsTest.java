/*
 * Checks the basic display controls under Robolectric with native graphics, both as drawn pixels
 * and as values that scripts read and write. Each test loads a MOML document into a host, reaches
 * the Android widget inside a control through UserActions.first or the local text helper, and
 * compares that widget with what h.run returns. Clicks arrive through UserActions.tap or as raw
 * touch events on the root view, and settle lets posted callbacks run before an event's effect on
 * a label is read.
 */
package org.fenmevex.moml.framework.pub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.fenmevex.moml.framework.MomlTestHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/** LABEL, the buttons, EDIT, IMAGE and BASE64IMAGE as a user and a script see them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlsTest {

	/**
	 * Returns the first TextView inside the control at the script path, the view that shows its
	 * text, colour and font.
	 */
	private static TextView text(MomlTestHost h, String id) {
		return UserActions.first(h.find(id), TextView.class);
	}

	/**
	 * Setting text and textColor from script changes the same TextView in place, and the new text
	 * reads back through script.
	 */
	@Test
	public void labelShowsTextFontColourAndShadow() throws Exception {
		MomlTestHost h = MomlTestHost.withDocument("<UILAYOUT><LABEL id=\"l\" layout=\"0,0,200,40\" text=\"Hello\""
				+ " textColor=\"#FF0000\" fontSize=\"20\" textShadow=\"#0000FF\" fontStyle=\"bold\" textAlign=\"center\"/>"
				+ "<LABEL id=\"e\" layout=\"0,40,200,40\" text=\"\\{a\\} {1+1}\"/></UILAYOUT>");
		// an escaped brace is text, and a script after it still runs
		assertEquals("{a} 2", text(h, "root.e").getText().toString());
		TextView t = text(h, "root.l");
		assertEquals("Hello", t.getText().toString());
		assertEquals(Color.RED, t.getCurrentTextColor());
		assertEquals(20f, t.getTextSize(), 0.5f);
		assertEquals(Color.BLUE, t.getShadowColor());
		// Any shadow radius of at least one means textShadow turned a shadow on.
		assertTrue(t.getShadowRadius() >= 1);
		assertTrue(t.getTypeface() != null && (t.getTypeface().getStyle() & Typeface.BOLD) != 0);
		// Masking with CENTER checks that both axes are centred, whatever other gravity bits are
		// set.
		assertEquals(Gravity.CENTER, t.getGravity() & Gravity.CENTER);

		h.run("root.l.text = 'Bye'");
		h.run("root.l.textColor = '#00FF00'");
		assertEquals("Bye", t.getText().toString());
		assertEquals(Color.GREEN, t.getCurrentTextColor());
		assertEquals("Bye", h.run("root.l.text"));
	}

	/**
	 * Buttons show their pressed image while held, draw the default image again once released, and
	 * run onClick on release; hostWithSub pairs red.png and blue.png with the colours checked
	 * below.
	 */
	@Test
	public void buttonsRunTheirClickScriptAndShowStateImages() throws Exception {
		MomlTestHost h = UserActions.hostWithSub("<UILAYOUT><LABEL id=\"l\" layout=\"0,0,300,20\"/>"
				+ "<BUTTON id=\"b\" layout=\"0,30,80,30\" defaultImg=\"red.png\" pressedImg=\"blue.png\" text=\"B\" onClick=\"root.c.l.text='button'\"/>"
				+ "<BUTTON id=\"d\" layout=\"100,30,80,30\" defaultImg=\"red.png\" text=\"D\"/>"
				+ "<STYLEBUTTON id=\"s\" layout=\"0,70,80,30\" text=\"S\" overlay1=\"image:red.png|gray\" onClick=\"root.c.l.text='style'\"/>"
				+ "<STYLEBUTTON id=\"st\" layout=\"0,110,80,30\" overlay1=\"image:stripe\"/>"
				+ "<SHAPEBUTTON id=\"sh\" layout=\"100,70,80,30\" defaultImg=\"#3366CC\" pressedImg=\"#224488\" roundValue=\"6\" onClick=\"root.c.l.text='shape'\"/>"
				+ "</UILAYOUT>", "red.png", "CC3322", "blue.png", "2233CC");
		View b = h.find("root.c.b");
		assertEquals(0xFFCC3322, UserActions.draw(b).getPixel(3, 3));
		int[] loc = new int[2];
		b.getLocationInWindow(loc);
		long t = SystemClock.uptimeMillis();
		// The down event lands at (40, 15), the middle of the 80 by 30 button in window
		// coordinates, and goes to the root view so that normal touch dispatch finds the button.
		b.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, loc[0] + 40, loc[1] + 15, 0));
		assertEquals("held down: the pressed image", 0xFF2233CC, UserActions.draw(b).getPixel(3, 3));
		b.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, loc[0] + 40, loc[1] + 15, 0));
		// The up event completes the click, and settle runs the posted click script.
		MomlTestHost.settle();
		assertEquals(0xFFCC3322, UserActions.draw(b).getPixel(3, 3));
		assertEquals("button", h.run("root.c.l.text"));

		// without a pressed image the default one darkens to 80 %
		View d = h.find("root.c.d");
		text(h, "root.c.d").setPressed(true);
		// The red channel 0xCC is 204, and 80 % of it is 163, which is 0xA3.
		assertEquals(0xFFA3291C, UserActions.draw(d).getPixel(3, 3));

		// a style button's image overlay through its colour filter, and the framework's stripe pattern
		assertEquals(0xFF525252, UserActions.draw(h.find("root.c.s")).getPixel(10, 5));
		assertEquals(0xFFE0E0E0, UserActions.draw(h.find("root.c.st")).getPixel(10, 5));
		// borderStyle and shape read back exactly as they were written.
		h.run("root.c.st.borderStyle = 'emboss'; root.c.st.shape = 'roundRect(4)'");
		assertEquals("emboss|roundRect(4)", h.run("root.c.st.borderStyle + '|' + root.c.st.shape"));
		UserActions.tap(h.find("root.c.s"));
		assertEquals("style", h.run("root.c.l.text"));
		UserActions.tap(h.find("root.c.sh"));
		assertEquals("shape", h.run("root.c.l.text"));
		// (40, 15) is the middle of the shape button, away from its rounded corners, where the
		// default fill colour shows.
		assertEquals(0xFF3366CC, UserActions.draw(h.find("root.c.sh")).getPixel(40, 15));
	}

	/**
	 * Typing fires onChange with the new text, the Done action fires onReturnKey, and a script
	 * write goes back into the widget.
	 */
	@Test
	public void editUpdatesTextAndFiresEvents() throws Exception {
		MomlTestHost h = MomlTestHost.withDocument("<UILAYOUT><LABEL id=\"l\" layout=\"0,0,300,20\"/>"
				+ "<EDIT id=\"e\" layout=\"0,30,200,30\" placeholder=\"Your name\" onChange=\"root.l.text='typed '+root.e.text\""
				+ " onReturnKey=\"root.l.text='done '+root.e.text\"/></UILAYOUT>");
		EditText e = UserActions.first(h.find("root.e"), EditText.class);
		assertEquals("Your name", e.getHint().toString());
		e.requestFocus();
		// Appending to the editable text fires the change listener just as typed text does.
		e.getText().append("Kim");
		MomlTestHost.settle();
		assertEquals("Kim", h.run("root.e.text"));
		assertEquals("typed Kim", h.run("root.l.text"));

		// The Done editor action triggers onReturnKey.
		e.onEditorAction(EditorInfo.IME_ACTION_DONE);
		MomlTestHost.settle();
		assertEquals("done Kim", h.run("root.l.text"));

		h.run("root.e.text = 'Lee'");
		assertEquals("Lee", e.getText().toString());
	}

	/**
	 * auto sizes come from the image itself, and when one side is fixed the other keeps the
	 * image's aspect ratio.
	 */
	@Test
	public void imagesShowTheirSourcesAndSizeThemselves() throws Exception {
		// A 30 by 10 PNG as one base64 line with no wrapping, passed to BASE64IMAGE as an
		// attribute.
		String base64 = android.util.Base64.encodeToString(UserActions.png(30, 10, 0x22CC33), android.util.Base64.NO_WRAP);
		MomlTestHost h = UserActions.hostWithSub("<UILAYOUT>"
				+ "<IMAGE id=\"a\" layout=\"0,0,auto,auto\" defaultImg=\"red.png\"/>"
				+ "<IMAGE id=\"w\" layout=\"100,0,auto,40\" defaultImg=\"red.png\"/>"
				+ "<IMAGE id=\"e\" layout=\"0,50,auto,auto\" defaultImg=\"embed:/org_fenmevex_moml_framework/theme/img/seekbar_handle.png\"/>"
				+ "<IMAGE id=\"col\" layout=\"100,50,20,20\" defaultImg=\"#00FF00\"/>"
				+ "<BASE64IMAGE id=\"b\" layout=\"0,100,auto,auto\" base64Stream=\"" + base64 + "\"/>"
				+ "</UILAYOUT>", "red.png", "CC3322", "blue.png", "2233CC");
		assertEquals("40", h.run("root.c.a.width"));
		assertEquals("20", h.run("root.c.a.height"));
		// red.png is 40 by 20, so a fixed height of 40 doubles it and the width becomes 80.
		assertEquals("keeps the aspect", "80", h.run("root.c.w.width"));
		// The embedded image is read from the framework's own theme resources and sizes itself to
		// 24 wide.
		assertEquals("24", h.run("root.c.e.width"));
		assertEquals(0xFFCC3322, UserActions.draw(h.find("root.c.a")).getPixel(20, 10));
		// A colour string in defaultImg fills the control with that colour.
		assertEquals(0xFF00FF00, UserActions.draw(h.find("root.c.col")).getPixel(10, 10));
		assertEquals("30", h.run("root.c.b.width"));
		assertEquals(0xFF22CC33, UserActions.draw(h.find("root.c.b")).getPixel(15, 5));

		// Changing defaultImg from script redraws the control with the new image.
		h.run("root.c.a.defaultImg = 'blue.png'");
		assertEquals(0xFF2233CC, UserActions.draw(h.find("root.c.a")).getPixel(20, 10));
	}
}
