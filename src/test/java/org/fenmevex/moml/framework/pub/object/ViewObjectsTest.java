/*
 * Loads small documents and checks the animation, datetimePicker, image and wallpaper script
 * objects against the Android views, bitmaps and broadcasts they produce. Each animation end
 * script appends a tag built by end to userVariable.ends, so the string shows which animations
 * finished and in what order. child finds the platform picker inside a control's view tree. decode
 * turns a storage: path into a file through file.pathToUrl and reads it as a bitmap.
 */
package org.fenmevex.moml.framework.pub.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.fenmevex.moml.framework.MomlTestHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

/** animation, datetimePicker, image and wallpaper on controls of a loaded document. */
@RunWith(RobolectricTestRunner.class)
public class ViewObjectsTest {
	/**
	 * Container c starts at left 10, top 20, and is 100 wide and 80 high; the position check after
	 * move depends on this origin.
	 */
	private static final String DOC = "<UILAYOUT><CONTAINER id=\"c\" layout=\"10,20,100,80\"/></UILAYOUT>";

	private static String end(String tag) {
		// Returns a quoted script argument; the inner quotes around the tag are escaped because it
		// sits inside the quoted end script.
		return "'userVariable.ends = userVariable.ends + \\'" + tag + "\\''";
	}

	@Test
	public void animationsRunAndCallBack() throws Exception {
		MomlTestHost h = MomlTestHost.withDocument(DOC);
		View c = (View) h.find("root.c");
		// each animation has ended, and run its script, by the time the looper is idle
		h.run("animation.flyIn('root.c', -100, 0, 100, 80, 'linear', 300, " + end("f") + ")");
		assertEquals("f", h.run("userVariable.ends"));
		h.run("animation.hide('root.c', 'fade', 'linear', 200, " + end("h") + ")");
		assertEquals(View.INVISIBLE, c.getVisibility());
		h.run("animation.show('root.c', 'fade', 'linear', 200, " + end("s") + ")");
		assertEquals(View.VISIBLE, c.getVisibility());
		h.run("animation.rotate('root.c', 90, 50, 40, 'linear', 200, " + end("r") + ")");
		h.run("animation.polyIn('root.c', 0, 0, 10, 0, 10, 10, 0, 10, 'linear', 200, " + end("p") + ")");
		h.run("animation.polyOut('root.c', 'rightTop', 20, 30, 'linear', 200, " + end("q") + ")");
		assertEquals(View.INVISIBLE, c.getVisibility());
		h.run("animation.move('root.c', 30, 10, 'linear', 200, " + end("m") + ")");
		// The position 40, 30 is the origin 10, 20 plus move's 30 and 10.
		assertEquals("fhsrpqm|40|30", h.run("userVariable.ends + '|' + root.c.left + '|' + root.c.top"));
		// unknown targets and styles start nothing
		h.run("animation.show('root.none', 'fade', 'linear', 200, " + end("n") + ")");
		// 'spin' is no known style, so no animation starts and no n is appended.
		h.run("animation.show('root.c', 'spin', 'linear', 200, " + end("n") + ")");
		assertEquals("fhsrpqm", h.run("userVariable.ends"));

		// a flight is under way while the clock stands still; stopping drops it before its end script
		ShadowChoreographer.setPaused(true);
		h.run("animation.flyIn('root.c', -100, 0, 100, 80, 'linear', 100000, " + end("x") + ")");
		assertTrue(c.getAnimation() != null && !c.getAnimation().hasEnded());
		assertEquals("fhsrpqm", h.run("userVariable.ends"));
		h.run("animation.stop('root.c')");
		assertEquals("fhsrpqm|null", h.run("userVariable.ends") + "|" + c.getAnimation());
	}

	/**
	 * Searches depth-first, starting with v itself, and returns the first view of the type or
	 * null; the loop runs only when v is a ViewGroup.
	 */
	private static <T extends View> T child(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = child(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void datetimePickerSetsTheControls() throws Exception {
		MomlTestHost h = MomlTestHost.withDocument("<UILAYOUT><DATETIMEPICKER id=\"date\" layout=\"0,0,300,200\" type=\"date\"/>"
				+ "<DATETIMEPICKER id=\"time\" layout=\"0,200,300,200\" type=\"time\"/></UILAYOUT>");
		h.run("datetimePicker.setDate('root.date', 2024, 3, 15)");
		DatePicker date = child((View) h.find("root.date"), DatePicker.class);
		// DatePicker months count from zero, so one is added before comparing with the script's 3.
		assertEquals("2024-3-15|2024|3|15", date.getYear() + "-" + (date.getMonth() + 1) + "-" + date.getDayOfMonth() + "|"
				+ h.run("root.date.year + '|' + root.date.month + '|' + root.date.day"));
		h.run("datetimePicker.setTime('root.time', 'pm', 3, 45)");
		TimePicker time = child((View) h.find("root.time"), TimePicker.class);
		// 3 pm appears as hour 15 on the picker.
		assertEquals("15:45|pm", time.getCurrentHour() + ":" + time.getCurrentMinute() + "|" + h.run("root.time.ampm"));
	}

	private static Bitmap decode(MomlTestHost h, String storagePath) throws Exception {
		FileInputStream in = new FileInputStream(h.run("file.pathToUrl('" + storagePath + "')").substring("file://".length()));
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imageCapturesAndResizesAndWallpaperSavesToGallery() throws Exception {
		MomlTestHost h = MomlTestHost.withDocument(DOC);
		View c = (View) h.find("root.c");
		c.setBackgroundColor(Color.RED);
		String shot = h.run("image.capture('root.c', 0, 0, 50, 40)");
		assertTrue(shot, shot.matches("storage:temp/\\d+\\.png"));
		Bitmap png = decode(h, shot);
		// Capturing 50 by 40 of the 100 by 80 container gives half the view's pixel width and
		// height, and pixel 5,5 keeps the red background.
		assertEquals((c.getWidth() / 2) + "x" + (c.getHeight() / 2) + "|" + Integer.toHexString(Color.RED),
				png.getWidth() + "x" + png.getHeight() + "|" + Integer.toHexString(png.getPixel(5, 5)));

		Bitmap big = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		big.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(new File(h.dir, "big.png"));
		big.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		String small = h.run("image.adjust('big.png', 100, 100)");
		Bitmap fitted = decode(h, small);
		// The 400 by 200 image is fitted inside 100 by 100 with its 2:1 ratio kept, which gives
		// 100 by 50.
		assertEquals("100x50", fitted.getWidth() + "x" + fitted.getHeight());
		// a box larger than the image keeps the file as it is
		assertEquals(new File(h.dir, "big.png").length() + "", h.run("file.size('" + h.run("image.adjust('big.png', 800, 0)") + "')"));

		// (wallpaper.setWallpaper is left out: Robolectric 4.18.1 cannot load WallpaperManager on SDK 35)
		h.run("wallpaper.saveToGallery('big.png', 'Album')");
		// The first broadcast is the media-scan request for the saved copy, and its data URI gives
		// the copy's path.
		Intent scan = shadowOf(h.activity.getApplication()).getBroadcastIntents().get(0);
		File saved = new File(scan.getData().getPath());
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE + "|Album|" + new File(h.dir, "big.png").length(),
				scan.getAction() + "|" + saved.getParentFile().getName() + "|" + saved.length());
		// The copy's name is an 8-digit and a 6-digit stamp, joined by an underscore, followed by
		// the original name.
		assertTrue(saved.getName(), saved.getName().matches("\\d{8}_\\d{6}big.png"));
	}
}
