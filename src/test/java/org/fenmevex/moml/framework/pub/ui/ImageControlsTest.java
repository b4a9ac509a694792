package org.fenmevex.moml.framework.pub.ui;

import static org.fenmevex.moml.framework.pub.datasource.DataSourceTest.esc;
import static org.junit.Assert.assertEquals;

import java.util.concurrent.TimeUnit;

import org.fenmevex.moml.framework.MomlTestHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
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
}
