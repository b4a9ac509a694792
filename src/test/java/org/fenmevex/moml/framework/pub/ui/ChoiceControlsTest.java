/*
 * Drives the choice controls of a MOML layout the way a user and a script do, under Robolectric
 * with native graphics so that drawn pixels can be checked. Each test builds a host from a MOML
 * document and finds controls by their dotted script path. It acts on the Android widget inside a
 * control through UserActions or the widget's own setters, then reads the result back through
 * h.run, which returns script values as strings. Event scripts in the documents write into a
 * label, so one assertion on the label's text shows both that the event fired and what the control
 * reported.
 */
package org.fenmevex.moml.framework.pub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.fenmevex.moml.framework.MomlTestHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

/** CHECKBOX, RADIO, PROGRESSBAR, SLIDER, TABBAR, DATETIMEPICKER, SRCVIEWBUTTON and an unknown element. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChoiceControlsTest {

	/**
	 * The three boxes cover plain text, state images and the iOS style; hostWithSub is handed
	 * image names paired with hex colours, the controls are then addressed under root.c, and the
	 * pixel checks below compare against those same colours with full alpha.
	 */
	@Test
	public void checkboxesPlainWithImagesAndAsASwitch() throws Exception {
		MomlTestHost h = UserActions.hostWithSub("<UILAYOUT><LABEL id=\"l\" layout=\"0,0,300,20\"/>"
				+ "<CHECKBOX id=\"c\" layout=\"0,30,100,30\" text=\"Agree\" onClick=\"root.c.l.text='c '+root.c.c.selected\"/>"
				+ "<CHECKBOX id=\"i\" layout=\"0,70,40,20\" defaultImg=\"red.png\" checkedImg=\"blue.png\"/>"
				+ "<CHECKBOX id=\"s\" layout=\"0,100,100,40\" style=\"iOS\" selected=\"true\" onClick=\"root.c.l.text='s '+root.c.s.selected\"/>"
				+ "</UILAYOUT>", "red.png", "CC3322", "blue.png", "2233CC");
		// The caption sits in a TextView somewhere inside the control, so first finds it by type
		// rather than by position.
		assertEquals("Agree", UserActions.first(h.find("root.c.c"), TextView.class).getText().toString());
		assertEquals("false", h.run("root.c.c.selected"));
		// A tap both flips the state and runs onClick, whose script reads the new state, so the
		// label shows c true rather than c false.
		UserActions.tap(h.find("root.c.c"));
		assertEquals("true", h.run("root.c.c.selected"));
		assertEquals("c true", h.run("root.c.l.text"));
		// Writing selected from a script changes the state back without any tap.
		h.run("root.c.c.selected = false");
		assertEquals("false", h.run("root.c.c.selected"));

		View img = h.find("root.c.i");
		// Point (20, 10) is the middle of the 40 by 20 box, where the unchecked red image is
		// drawn.
		assertEquals(0xFFCC3322, UserActions.draw(img).getPixel(20, 10));
		UserActions.tap(img);
		assertEquals("true", h.run("root.c.i.selected"));
		// After the tap the checked image replaces it, so the same pixel turns blue.
		assertEquals(0xFF2233CC, UserActions.draw(img).getPixel(20, 10));

		// style iOS puts a switch widget inside the control in place of a plain check box, while
		// selected and onClick work as before.
		assertTrue(UserActions.first(h.find("root.c.s"), MOMLBaseSwitch.class) != null);
		assertEquals("true", h.run("root.c.s.selected"));
		// The switch starts selected, so the first tap reports false and the second reports true
		// again.
		UserActions.tap(h.find("root.c.s"));
		assertEquals("s false", h.run("root.c.l.text"));
		UserActions.tap(h.find("root.c.s"));
		assertEquals("s true", h.run("root.c.l.text"));
	}

	/**
	 * Selecting one radio clears the others with the same groupId, whether the change comes from a
	 * tap or a script, and radios of a different group keep their state.
	 */
	@Test
	public void radiosKeepOneCheckedPerGroup() throws Exception {
		MomlTestHost h = MomlTestHost.withDocument("<UILAYOUT><LABEL id=\"l\" layout=\"0,0,300,20\"/>"
				+ "<RADIO id=\"a\" layout=\"0,30,100,30\" groupId=\"g\" selected=\"true\"/>"
				+ "<RADIO id=\"b\" layout=\"0,70,100,30\" groupId=\"g\" onClick=\"root.l.text='b'\"/>"
				+ "<RADIO id=\"x\" layout=\"0,110,100,30\" groupId=\"other\" selected=\"true\"/></UILAYOUT>");
		assertEquals("true", h.run("root.a.selected"));
		UserActions.tap(h.find("root.b"));
		assertEquals("false", h.run("root.a.selected"));
		assertEquals("true", h.run("root.b.selected"));
		assertEquals("b", h.run("root.l.text"));
		assertEquals("another group is left alone", "true", h.run("root.x.selected"));
		// The script write enforces the group too, so b, selected by the earlier tap, is cleared.
		h.run("root.a.selected = true");
		assertEquals("false", h.run("root.b.selected"));
	}

	@Test
	public void spinnerOffersItsChoicesAndReportsTheSelection() throws Exception {
		// Robolectric's own spinner reports every setSelection at once, even of the selected row,
		// where a device reports only a change, after layout
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// Escaped XML with three o rows: dataList /c/o picks the rows, textPath . takes each row's
		// text for display and valuePath @v takes its v attribute as the value.
		String data = "&lt;c&gt;&lt;o v='r'&gt;Red&lt;/o&gt;&lt;o v='g'&gt;Green&lt;/o&gt;&lt;o v='b'&gt;Blue&lt;/o&gt;&lt;/c&gt;";
		MomlTestHost h = MomlTestHost.withDocument("<UILAYOUT><LABEL id=\"l\" layout=\"0,0,300,20\"/>"
				+ "<SPINNER id=\"s\" layout=\"0,30,200,40\" dataSource=\"" + data + "\" dataList=\"/c/o\" textPath=\".\" valuePath=\"@v\""
				+ " index=\"0\" onChange=\"root.l.text='picked '+root.s.value\"/></UILAYOUT>");
		Spinner spinner = UserActions.first(h.find("root.s"), Spinner.class);
		// Three rows come from the data list, and index 0 shows the first one, Red.
		assertEquals(3, spinner.getCount());
		assertEquals("Red", h.run("root.s.text"));
		// what the drop-down does when the user picks the third row
		spinner.setSelection(2);
		// settle lets the posted selection callback run before the checks.
		MomlTestHost.settle();
		assertEquals("Blue", h.run("root.s.text"));
		// onChange reads value, so row 2 reports its v attribute b rather than its text.
		assertEquals("picked b", h.run("root.l.text"));
		// Setting value looks up the row whose value is g and moves the spinner to position 1.
		h.run("root.s.value = 'g'");
		assertEquals(1, spinner.getSelectedItemPosition());
		assertEquals("Green", h.run("root.s.text"));
		// Clearing the property gives later tests Robolectric's default spinner again.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/**
	 * The bar is drawn and its pixels checked on each side of the progress point; the slider is
	 * dragged and must report its new progress both to script and to its onChange event.
	 */
	@Test
	public void progressBarAndSliderShowAndTakeTheirValue() throws Exception {
		MomlTestHost h = MomlTestHost.withDocument("<UILAYOUT><LABEL id=\"l\" layout=\"0,0,300,20\"/>"
				+ "<PROGRESSBAR id=\"p\" layout=\"0,30,200,20\" max=\"100\" progress=\"30\"/>"
				+ "<SLIDER id=\"s\" layout=\"0,60,200,30\" max=\"100\" progress=\"10\" onChange=\"root.l.text='slid '+root.s.progress\"/>"
				+ "</UILAYOUT>");
		Bitmap bar = UserActions.draw(h.find("root.p"));
		// the theme's progress image fills up to 30 % and its track shows beyond
		assertEquals(0xFF33B5E5, bar.getPixel(50, 10));
		// Pixel 50 of 200 is at 25 %, inside the 30 % fill; pixel 100 is at 50 %, on the track.
		assertEquals(0xFFBBBBBB, bar.getPixel(100, 10));
		h.run("root.p.progress = 60");
		assertEquals("60", h.run("root.p.progress"));
		// With progress 60 the fill reaches 120 of 200 pixels, so pixel 100 now shows the fill
		// colour.
		assertEquals(0xFF33B5E5, UserActions.draw(h.find("root.p")).getPixel(100, 10));

		View s = h.find("root.s");
		UserActions.draw(s);
		// The drag ends at x 150 on a 200-wide slider, three quarters along, so progress of max
		// 100 reads 75, and onChange sees that final value.
		UserActions.drag(s, 20, 15, 150, 15);
		assertEquals("75", h.run("root.s.progress"));
		assertEquals("slid 75", h.run("root.l.text"));
	}

	/**
	 * Tabs share the bar's width equally, one of them is selected at a time, and tapping a tab
	 * selects it and runs its onClick.
	 */
	@Test
	public void tabBarSelectsTheTappedTabAndRunsItsEvent() throws Exception {
		MomlTestHost h = MomlTestHost.withDocument("<UILAYOUT><LABEL id=\"l\" layout=\"0,0,300,20\"/>"
				+ "<TABBAR id=\"tb\" layout=\"0,30,300,40\" defaultTab=\"t1\">"
				+ "<TAB id=\"t1\" text=\"One\" onClick=\"root.l.text='one'\"/><TAB id=\"t2\" text=\"Two\" onClick=\"root.l.text='two'\"/>"
				+ "<TAB id=\"t3\" text=\"Three\"/></TABBAR></UILAYOUT>");
		MOMLUITab t1 = (MOMLUITab) h.find("root.t1");
		MOMLUITab t2 = (MOMLUITab) h.find("root.t2");
		// A 300-wide bar with three tabs gives each tab 100, so the second one starts at x 100.
		assertEquals(100, t2.getLeft());
		assertEquals(100, t2.getWidth());
		assertEquals("Two", UserActions.first(t2, TextView.class).getText().toString());
		assertTrue(t1.getSelected());

		UserActions.tap(t2);
		assertTrue(t2.getSelected());
		assertFalse(t1.getSelected());
		assertEquals("two", h.run("root.l.text"));
		// t3 has no onClick, yet tapping it still moves the selection off t2.
		UserActions.tap(h.find("root.t3"));
		assertFalse(t2.getSelected());

		// A bar whose layout is a formula gives its tabs thirds of its computed width.
		h = MomlTestHost.withDocument("<UILAYOUT><TABBAR id=\"tb\" layout=\"0,0,parent.width,40\">"
				+ "<TAB id=\"a\" text=\"A\"/><TAB id=\"b\" text=\"B\"/><TAB id=\"c\" text=\"C\"/></TABBAR></UILAYOUT>");
		// The width comes from the parent.width formula, so it is only known after layout, and it
		// must not be zero for the split to mean anything.
		int width = h.find("root.tb").getWidth();
		assertTrue(width > 0);
		// Each tab is a third of that width within one pixel of rounding, and the last one ends
		// exactly at the bar's right edge, so no gap is left after it.
		assertEquals(width / 3f, h.find("root.c").getWidth(), 1);
		assertEquals(width, h.find("root.c").getRight());
	}

	/**
	 * Script months run from 1 to 12 while DatePicker months run from 0 to 11, so each crossing
	 * shifts by one: May is 4 in the picker, a pick of month index 1 reads as 2, and setDate(2021,
	 * 12, 24) lands on 11.
	 */
	@Test
	public void dateTimePickerTakesThePickedValue() throws Exception {
		MomlTestHost h = MomlTestHost.withDocument("<FUNCTION id=\"picked\"><CMD cmd=\"root.l.text = root.d.year + '-' + root.d.month + '-' + root.d.day\"/></FUNCTION>"
				+ "<FUNCTION id=\"timed\"><CMD cmd=\"root.l.text = root.t.hour + ':' + root.t.minute + ' ' + root.t.ampm\"/></FUNCTION>"
				+ "<UILAYOUT><LABEL id=\"l\" layout=\"0,0,300,20\"/>"
				+ "<DATETIMEPICKER id=\"d\" layout=\"0,30,300,150\" year=\"2020\" month=\"5\" day=\"17\" onChangeSelect=\"{function.picked}\"/>"
				+ "<DATETIMEPICKER id=\"t\" layout=\"0,200,300,150\" type=\"time\" hour=\"9\" minute=\"30\" onChangeSelect=\"{function.timed}\"/>"
				+ "<DATETIMEPICKER id=\"today\" layout=\"0,360,300,150\"/></UILAYOUT>");
		DatePicker date = UserActions.first(h.find("root.d"), DatePicker.class);
		assertEquals(2020, date.getYear());
		assertEquals(4, date.getMonth());
		// each picker keeps its own date
		assertEquals("2020-5-17", h.run("root.d.year + '-' + root.d.month + '-' + root.d.day"));
		// what the picker does when the user picks 29 February 2024
		date.updateDate(2024, 1, 29);
		MomlTestHost.settle();
		assertEquals("2024-2-29", h.run("root.l.text"));
		assertEquals("2", h.run("root.d.month"));

		TimePicker time = UserActions.first(h.find("root.t"), TimePicker.class);
		assertEquals(9, (int) time.getHour());
		time.setHour(14);
		time.setMinute(5);
		MomlTestHost.settle();
		// 14:05 on the 24-hour picker reads back as hour 2, minute 5 without padding, and pm.
		assertEquals("2:5 pm", h.run("root.l.text"));
		h.run("root.d.setDate(2021, 12, 24)");
		assertEquals(11, date.getMonth());
	}

	/**
	 * On its first tap a source-view button adds an overlay with an editor and a BACK button to
	 * the parent of the document's view; BACK hides the overlay, and later taps show that same
	 * overlay again.
	 */
	@Test
	public void srcViewButtonOpensTheSourceOverlay() throws Exception {
		MomlTestHost h = MomlTestHost.withDocument("<UILAYOUT><SRCVIEWBUTTON id=\"sv\" layout=\"0,0,100,30\" text=\"src\" onClick=\"\"/>"
				+ "<SRCVIEWBUTTON id=\"src\" layout=\"0,40,100,30\" text=\"source\" onClick=\"x\"/></UILAYOUT>");
		// The overlay is added beside the document's view, so the child count of their shared
		// parent measures it.
		ViewGroup host = (ViewGroup) h.view().getParent();
		int before = host.getChildCount();
		UserActions.tap(h.find("root.src"));
		assertEquals(before + 1, host.getChildCount());
		// The new overlay is the child at the old count, at the end of the list.
		ViewGroup overlay = (ViewGroup) host.getChildAt(before);
		assertNotNull(UserActions.first(overlay, EditText.class));
		Button back = UserActions.first(overlay, Button.class);
		assertEquals("BACK", back.getText().toString());
		back.performClick();
		assertEquals(View.GONE, overlay.getVisibility());
		UserActions.tap(h.find("root.src"));
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals("no second overlay", before + 1, host.getChildCount());
	}

	/**
	 * An element the framework does not know still takes its layout and shows a placeholder naming
	 * its tag and id.
	 */
	@Test
	public void unknownElementShowsItsPlaceholder() throws Exception {
		MomlTestHost h = MomlTestHost.withDocument("<UILAYOUT><GADGET id=\"g\" layout=\"0,0,200,30\"/></UILAYOUT>");
		View g = h.find("root.g");
		assertTrue(g instanceof MOMLUIUnknown);
		assertEquals("Unknown: <GADGET> g", UserActions.first(g, TextView.class).getText().toString());
		assertEquals(200, g.getWidth());
	}
}
