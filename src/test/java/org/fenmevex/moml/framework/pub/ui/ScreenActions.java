package org.fenmevex.moml.framework.pub.ui;

import java.io.File;
import java.io.FileOutputStream;

import org.fenmevex.moml.framework.MomlTestHost;
import org.robolectric.RuntimeEnvironment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** Images for the controls' documents, and a finger on the screen. */
final class ScreenActions {
	static final int RED = 0xffdd2222, GREEN = 0xff22aa44, BLUE = 0xff2244cc;

	private ScreenActions() {
	}

	/** Writes a one-colour PNG into the test application's folder, before the host loads it. */
	static void png(String name, int color, int w, int h) throws Exception {
		File f = new File(new File(RuntimeEnvironment.getApplication().getFilesDir(), "moml-test"), name);
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** A finger going down at the first point, through the others, and up at the last. */
	static void drag(View v, float... xy) {
		long t = SystemClock.uptimeMillis();
		int n = xy.length / 2;
		for (int i = 0; i < n; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, xy[2 * i], xy[2 * i + 1], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		MomlTestHost.settle();
	}

	/** An application whose base is the storage root, so the document's own folder resolves file paths. */
	static MomlTestHost load(String layout) throws Exception {
		return new MomlTestHost(MomlTestHost.map("applicationInfo.xml", MomlTestHost.app("<BASE url=\"storage:/\"/>"),
				"start.xml", "<MOML version=\"1.0\"><UILAYOUT>" + layout + "</UILAYOUT></MOML>"));
	}

	static Bitmap shot(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}
}
