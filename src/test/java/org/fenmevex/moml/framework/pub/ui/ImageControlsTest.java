package org.fenmevex.moml.framework.pub.ui;

import static org.fenmevex.moml.framework.pub.datasource.DataSourceTest.esc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.fenmevex.moml.framework.MomlTestHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import android.view.View;

/** GALLERY, FRAMEANIMATION, FLIPIMAGE, ACCELHOLEIN, RUBVIEW and PAINT, used the way a user uses them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageControlsTest {
	static final int RED = ImageDocuments.RED, GREEN = ImageDocuments.GREEN, BLUE = ImageDocuments.BLUE;

	static final String IMAGES = " imagePath=\"@src\" dataList=\"/l/p\" scaleType=\"fill\" dataSource=\""
			+ esc("<l><p src=\"g0.png\"/><p src=\"g1.png\"/><p src=\"g2.png\"/></l>") + "\"";

	static int pixel(View v, int x, int y) {
		return UserActions.draw(v).getPixel(x, y) & 0xffffff;
	}

	@Test
	public void galleryShowsItsImagesWithDotsOrThumbnails() throws Exception {
		ImageDocuments.png("g0.png", RED, 40, 40);
		ImageDocuments.png("g1.png", GREEN, 40, 40);
		ImageDocuments.png("g2.png", BLUE, 40, 40);
		MomlTestHost host = ImageDocuments.load("<GALLERY id=\"g\" layout=\"0,0,320,240\" previewStyle=\"dot\" onChange=\"userVariable.changed = root.g.index\"" + IMAGES + "/>"
				+ "<GALLERY id=\"t\" layout=\"0,240,320,160\" previewStyle=\"thumbnail\"" + IMAGES + "/>");
		MOMLUIGallery g = (MOMLUIGallery) host.find("root.g");
		// The first image shows, its dot (of three, along the bottom) marked.
		assertEquals(RED, pixel(g, 160, 100));
		assertEquals("cd1039 ffffff ffffff", Integer.toHexString(pixel(g, 148, 228)) + " " + Integer.toHexString(pixel(g, 160, 228)) + " " + Integer.toHexString(pixel(g, 172, 228)));
		// A swipe to the left brings the next one.
		UserActions.drag(g, 250, 100, 60, 100);
		assertEquals("1", host.run("userVariable.changed"));
		assertEquals(GREEN, pixel(g, 160, 100));
		assertEquals("ffffff cd1039", Integer.toHexString(pixel(g, 148, 228)) + " " + Integer.toHexString(pixel(g, 160, 228)));
		// The other gallery shows its images as thumbnails along the bottom; a tapped one opens.
		MOMLUIGallery t = (MOMLUIGallery) host.find("root.t");
		assertEquals(BLUE, pixel(t, 2 * 64 + 32, 140));
		UserActions.tap(t, 2 * 64 + 32, 140);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("2", host.run("root.t.index"));
		assertEquals(BLUE, pixel(t, 160, 40));
	}

	/** The colour shown at the middle of the view, every 100 ms for n times. */
	static String frames(View v, int n) {
		String shown = "";
		for (int i = 0; i < n; i++) {
			shown += " " + Integer.toHexString(pixel(v, v.getWidth() / 2, v.getHeight() / 2));
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			MomlTestHost.settle();
		}
		return shown.trim();
	}

	@Test
	public void frameAnimationPlaysItsFrames() throws Exception {
		ImageDocuments.png("f0.png", RED, 20, 20);
		ImageDocuments.png("f1.png", GREEN, 20, 20);
		ImageDocuments.png("f2.png", BLUE, 20, 20);
		MomlTestHost host = ImageDocuments.load("<FRAMEANIMATION id=\"anim\" layout=\"0,0,100,100\" src=\"f%d.png\" first=\"0\" last=\"2\" duration=\"100\"/>"
				+ "<FRAMEANIMATION id=\"items\" layout=\"0,100,100,100\" repeat=\"true\" autoStart=\"false\"><ITEM src=\"f2.png\" duration=\"300\"/><ITEM src=\"f0.png\"/></FRAMEANIMATION>");
		String r = Integer.toHexString(RED), g = Integer.toHexString(GREEN), b = Integer.toHexString(BLUE);
		// Played once, 100 ms a frame: the last frame stays.
		assertEquals(r + " " + g + " " + b + " " + b, frames(host.find("root.anim"), 4));
		// Not started, the ITEM frames show their first; started, they repeat, each for its own duration.
		assertEquals(b, frames(host.find("root.items"), 1));
		host.run("root.items.start()");
		assertEquals(r + " " + b + " " + b + " " + b + " " + r, frames(host.find("root.items"), 5));
		host.run("root.items.stop()");
		assertEquals(b + " " + b, frames(host.find("root.items"), 2));
	}

	@Test
	public void flipImageTurnsFromFrontToBack() throws Exception {
		ImageDocuments.png("front.png", RED, 20, 20);
		ImageDocuments.png("back.png", GREEN, 20, 20);
		MomlTestHost host = ImageDocuments.load("<FLIPIMAGE id=\"flip\" layout=\"100,100,100,100\" frontImg=\"front.png\" backImg=\"back.png\" duration=\"150\" onClick=\"root.flip.applyRotation()\"/>");
		View flip = host.find("root.flip");
		assertEquals(RED, pixel(flip, 50, 50));
		// Frames come one at a time: the front turns away while the front still shows, then the back turns in.
		ShadowChoreographer.setPaused(true);
		UserActions.tap(flip);
		ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS);
		assertTrue(flip.getAnimation() instanceof MOMLUIFlipAnimation);
		assertEquals(RED, pixel(flip, 50, 50));
		assertEquals(GREEN, turn(flip, GREEN));
		// Turned again, the front shows.
		UserActions.tap(flip);
		assertEquals(RED, turn(flip, RED));
	}

	/** Lets the flip's turn run (frame by frame) until the colour shows and the turn has ended. */
	static int turn(View flip, int colour) {
		for (int i = 0; i < 60 && (pixel(flip, 50, 50) != colour || flip.getAnimation() != null); i++) {
			ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS);
		}
		return flip.getAnimation() == null ? pixel(flip, 50, 50) : -1;
	}
}
