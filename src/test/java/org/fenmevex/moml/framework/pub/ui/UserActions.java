package org.fenmevex.moml.framework.pub.ui;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.fenmevex.moml.framework.MomlTestHost;
import org.robolectric.util.ReflectionHelpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/** What a user does on the screen (taps, drags) and the images a document shows. */
final class UserActions {
	private UserActions() {
	}

	/** A finger down and up at (x, y) of the view, sent through the window as the device does. */
	static void tap(View v, float x, float y) {
		int[] loc = new int[2];
		v.getLocationInWindow(loc);
		long t = SystemClock.uptimeMillis();
		// The event goes to the root view, so the coordinates are window ones: the view's offset
		// in the window is added to (x, y).
		send(v, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, loc[0] + x, loc[1] + y, 0));
		send(v, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, loc[0] + x, loc[1] + y, 0));
		// Lets whatever the tap posted run before the caller checks its effects.
		MomlTestHost.settle();
	}

	static void tap(View v) {
		tap(v, v.getWidth() / 2f, v.getHeight() / 2f);
	}

	/** A finger moved in ten steps from (x0, y0) to (x1, y1) of the view. */
	static void drag(View v, float x0, float y0, float x1, float y1) {
		int[] loc = new int[2];
		v.getLocationInWindow(loc);
		long t = SystemClock.uptimeMillis();
		send(v, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, loc[0] + x0, loc[1] + y0, 0));
		for (int i = 1; i <= 10; i++) {
			// Step i of 10 lies i tenths of the way, e.g. from x0 = 0 to x1 = 100, step 3 is at
			// 30; the steps are 20 ms apart and the up comes at 400 ms.
			send(v, MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, loc[0] + x0 + (x1 - x0) * i / 10, loc[1] + y0 + (y1 - y0) * i / 10, 0));
		}
		send(v, MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, loc[0] + x1, loc[1] + y1, 0));
		MomlTestHost.settle();
	}

	private static void send(View v, MotionEvent e) {
		v.getRootView().dispatchTouchEvent(e);
		// The event is returned to the pool once it has been dispatched, so it must not be used
		// after this.
		e.recycle();
	}

	/** The view as the screen shows it. */
	static Bitmap draw(View v) {
		// A device draws each frame at the frame's time; Robolectric draws no frame, so the window's drawing time is
		// set to now, else a finished animation that fills after its end is drawn as before its start.
		Object attachInfo = ReflectionHelpers.getField(v, "mAttachInfo");
		if (attachInfo != null) {
			ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
		}
		// Bitmap.createBitmap throws on a width or height of 0, so a view not yet laid out is
		// drawn into a 1x1 bitmap.
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	/** The first view of the class in the tree under v. */
	static <T> T first(View v, Class<T> c) {
		// This is depth first and checks v itself before its children; it gives null when no view
		// in the tree matches.
		if (c.isInstance(v)) {
			return c.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = first(((ViewGroup) v).getChildAt(i), c);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** A w x h PNG filled with one opaque colour (0xRRGGBB). */
	static byte[] png(int w, int h, int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			// Each PNG scanline starts with filter type 0 (none), followed by the raw RGB bytes of
			// the row.
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16 & 0xFF);
				raw.write(rgb >> 8 & 0xFF);
				raw.write(rgb & 0xFF);
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw.toByteArray());
		d.finish();
		// A one-colour image deflates to far less than its raw size, so a single deflate call into
		// this buffer holds all of it.
		byte[] buf = new byte[raw.size() + 64];
		byte[] idat = java.util.Arrays.copyOf(buf, d.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		// IHDR holds width, height, bit depth 8, colour type 2 (RGB, no alpha), and then
		// compression, filter and interlace all 0.
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(out, "IDAT", idat);
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		// A PNG chunk is length, type, data, then a CRC computed over the type and data only.
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(data);
		out.write(type.getBytes("US-ASCII"));
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	static void writePng(MomlTestHost h, String name, int w, int h2, int rgb) throws IOException {
		FileOutputStream out = new FileOutputStream(new File(h.dir, name));
		out.write(png(w, h2, rgb));
		out.close();
	}

	/** Loads the document body into the container root.c (the host's start document holds it). */
	static MomlTestHost hostWithSub(String body, String... pngs) throws IOException {
		MomlTestHost h = MomlTestHost.withDocument("<UILAYOUT><CONTAINER id=\"c\" layout=\"0,0,320,414\"/></UILAYOUT>");
		// pngs come as pairs of file name and hex colour, e.g. "red.png", "CC3322"; each image is
		// 40x20. An odd count throws on the missing colour.
		for (int i = 0; i < pngs.length; i += 2) {
			writePng(h, pngs[i], 40, 20, Integer.parseInt(pngs[i + 1], 16));
		}
		h.write("sub.xml", "<MOML version=\"1.0\">" + body + "</MOML>");
		// Loading into root.c is why the controls' ids read root.c.<id>.
		h.run("root.c.src = 'sub.xml'");
		return h;
	}
}
