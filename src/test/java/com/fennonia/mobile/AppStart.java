package com.fennonia.mobile;

import java.io.File;
import java.io.FileOutputStream;

import org.fenmevex.moml.core.framework.LayoutFrame;
import org.fenmevex.moml.framework.MomlTestHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.fennonia.server.SiteServer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * The app's start, not a test: it checks nothing. With the site's server stand-in running and the
 * app's host names pointed at it, starts MainActivity the way its host (Robolectric) does, lets
 * the main looper settle, prints the views on screen and saves a screenshot as
 * target/appstart.png. Run it with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void run() throws Exception {
		SiteServer server = new SiteServer(new File("target"));
		server.start(0);
		server.pointHostsHere();
		// The finally stops the server even when the start or the screenshot throws.
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			// Sizes are read only after the looper settles; the decor view must be laid out, or
			// createBitmap is given zero sizes.
			MomlTestHost.settle();
			View screen = activity.getWindow().getDecorView();
			print(screen, "");
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			File png = new File("target", "appstart.png");
			FileOutputStream out = new FileOutputStream(png);
			// PNG is lossless, so the quality 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screenshot: " + png.getPath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
		} finally {
			server.stop();
		}
	}

	/** One line per shown view: class, resource id, MOML full id, text (a web view's: its URL). */
	private static void print(View v, String indent) {
		// A view that is not visible is skipped along with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		StringBuilder line = new StringBuilder(indent).append(v.getClass().getName());
		if (v.getId() != View.NO_ID) {
			try {
				// Ids with no resource name throw, so the number is printed instead.
				line.append(" id=").append(v.getResources().getResourceName(v.getId()));
			} catch (Exception e) {
				line.append(" id=").append(v.getId());
			}
		}
		if (v instanceof LayoutFrame) {
			line.append(" moml=").append(((LayoutFrame) v).getFullId());
		}
		if (v instanceof TextView) {
			line.append(" text=\"").append(((TextView) v).getText()).append('"');
		} else if (v instanceof WebView) {
			line.append(" url=").append(((WebView) v).getUrl());
		}
		System.out.println(line);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
