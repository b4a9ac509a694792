/*
 * Draws SHAPEIMAGE, SHAPELABEL and SHAPEBUTTON controls to bitmaps with native graphics and checks
 * their pixels for each image effect and for rounded corners. The source images are 40 by 20 PNGs
 * of one colour, made by UserActions.hostWithSub from hex strings such as "CC3322". Because they
 * are flat, most filters can be judged at the centre pixel alone. The last test writes its own
 * two-tone image so that blur and auto balance have an edge to act on.
 */
package org.fenmevex.moml.framework.pub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.fenmevex.moml.framework.MomlTestHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

/** The image effects and rounded corners of SHAPEIMAGE, SHAPELABEL and SHAPEBUTTON, on screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeEffectsTest {

	/**
	 * For a 40 by 20 control this reads the pixel at (20, 10).
	 */
	private static int centre(MomlTestHost h, String id) {
		View v = h.find(id);
		return UserActions.draw(v).getPixel(v.getWidth() / 2, v.getHeight() / 2);
	}

	private static boolean grey(int c) {
		// Only the colour channels are compared; alpha is ignored.
		return Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c);
	}

	@Test
	public void shapesDrawTheirEffectsAndCorners() throws Exception {
		// Four controls of 40 by 20 sit side by side at x 0, 50, 100 and 150 inside container c.
		MomlTestHost h = UserActions.hostWithSub("<UILAYOUT>"
				+ "<SHAPEIMAGE id=\"g\" layout=\"0,0,40,20\" defaultImg=\"red.png\" filterType=\"GRAY_SCALE\"/>"
				+ "<SHAPEIMAGE id=\"r\" layout=\"50,0,40,20\" defaultImg=\"red.png\" roundValue=\"8\" roundRect=\"true,false,true,true\"/>"
				+ "<SHAPELABEL id=\"s\" layout=\"100,0,40,20\" defaultImg=\"red.png\" filterType=\"SEPIA\" text=\"x\"/>"
				+ "<SHAPEBUTTON id=\"b\" layout=\"150,0,40,20\" defaultImg=\"red.png\" defaultFilterType=\"GRAY_SCALE\" pressedImg=\"blue.png\"/>"
				+ "</UILAYOUT>", "red.png", "CC3322", "blue.png", "2233CC");
		int g = centre(h, "root.c.g");
		// Grey at a mid level strictly between 0x30 and 0x70; the message shows the pixel in hex.
		assertTrue(Integer.toHexString(g), grey(g) && Color.red(g) > 0x30 && Color.red(g) < 0x70);

		Bitmap r = UserActions.draw(h.find("root.c.r"));
		// The middle pixel keeps the source colour; rounding only affects the corners.
		assertEquals(0xFFCC3322, r.getPixel(20, 10));
		assertEquals("rounded top left", 0, Color.alpha(r.getPixel(0, 0)));
		// With roundRect "true,false,true,true" and a radius of 8, the top-left corner is
		// transparent while the top-right pixel keeps full colour.
		assertEquals("square top right", 0xFFCC3322, r.getPixel(39, 0));

		int s = centre(h, "root.c.s");
		assertTrue("sepia: warm, red over green over blue " + Integer.toHexString(s),
				Color.red(s) > Color.green(s) && Color.green(s) > Color.blue(s) && Color.red(s) < 0xCC);

		View b = h.find("root.c.b");
		// At rest the button's default filter turns its image grey.
		assertTrue(grey(centre(h, "root.c.b")));
		b.setPressed(true);
		// Both the control and the Button inside it are marked pressed before drawing.
		UserActions.first(b, android.widget.Button.class).setPressed(true);
		// The pressed image is drawn with its exact colour, so the default grey filter does not
		// apply to it.
		assertEquals(0xFF2233CC, centre(h, "root.c.b"));
	}

	@Test
	public void imageFilterAppliesEachEffect() throws Exception {
		MomlTestHost h = UserActions.hostWithSub("<UILAYOUT>"
				+ "<SHAPEIMAGE id=\"i\" layout=\"0,0,40,20\" defaultImg=\"red.png\"/>"
				+ "</UILAYOUT>", "red.png", "CC3322");
		View v = h.find("root.c.i");
		h.run("root.c.i.imageFilter('NONE')");
		// NONE leaves the source colour exactly as it is.
		assertEquals(0xFFCC3322, centre(h, "root.c.i"));

		h.run("root.c.i.imageFilter('COLORFUL')");
		int colourful = centre(h, "root.c.i");
		// Red rises above 0xCC and blue falls below 0x22.
		assertTrue("more saturated", Color.red(colourful) > 0xCC && Color.blue(colourful) < 0x22);

		// a vignette darkens the edges more than the centre
		h.run("root.c.i.imageFilter('VIGNETTE')");
		Bitmap vig = UserActions.draw(v);
		// The centre keeps the exact source colour while the corner pixel (1, 1) drops below 0xB0
		// in red.
		assertEquals(0xFFCC3322, vig.getPixel(20, 10));
		assertTrue(Color.red(vig.getPixel(1, 1)) < 0xB0);

		h.run("root.c.i.imageFilter('LOMO')");
		Bitmap lomo = UserActions.draw(v);
		// LOMO also leaves the corner darker in red than the centre.
		assertTrue(Color.red(lomo.getPixel(1, 1)) < Color.red(lomo.getPixel(20, 10)));

		// the pixel filters keep a flat image flat; mono plus tones it through its colour matrix
		h.run("root.c.i.imageFilter('BLUR')");
		// Blur leaves a flat image unchanged at the centre.
		assertEquals(0xFFCC3322, centre(h, "root.c.i"));
		h.run("root.c.i.imageFilter('HDR')");
		// HDR raises red above the source's 0xCC.
		assertTrue(Color.red(centre(h, "root.c.i")) > 0xCC);
		h.run("root.c.i.imageFilter('MONOPLUS')");
		// Red goes from 0xCC to 0xEC while green and blue stay at 0x33 and 0x22.
		assertEquals(0xFFEC3322, centre(h, "root.c.i"));
		h.run("root.c.i.imageFilter('VINTAGE')");
		int vintage = centre(h, "root.c.i");
		// Vintage lowers red and raises blue compared with the source.
		assertTrue(Integer.toHexString(vintage), Color.red(vintage) < 0xCC && Color.blue(vintage) > 0x22);
	}

	@Test
	public void blurAndAutoBalanceWorkOnThePixels() throws Exception {
		MomlTestHost h = MomlTestHost.withDocument("<UILAYOUT><CONTAINER id=\"c\" layout=\"0,0,320,414\"/></UILAYOUT>");
		// half dark, half light: blur softens the edge, auto balance stretches to black and white
		Bitmap src = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		// Columns 0 to 19 stay 0x404040 and columns 20 to 39 become 0xA0A0A0.
		src.eraseColor(0xFF404040);
		for (int y = 0; y < 20; y++) {
			for (int x = 20; x < 40; x++) {
				src.setPixel(x, y, 0xFFA0A0A0);
			}
		}
		// The image is written as a PNG, which is lossless, into the host's folder so that
		// defaultImg can name it.
		java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(h.dir, "half.png"));
		src.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		h.write("fx.xml", "<MOML version=\"1.0\"><UILAYOUT>"
				+ "<SHAPEIMAGE id=\"b\" layout=\"0,0,40,20\" defaultImg=\"half.png\" filterType=\"BLUR\"/>"
				+ "<SHAPEIMAGE id=\"a\" layout=\"0,30,40,20\" defaultImg=\"half.png\" filterType=\"AUTO_BALANCE\"/>"
				+ "</UILAYOUT></MOML>");
		h.run("root.c.src = 'fx.xml'");
		Bitmap blur = UserActions.draw(h.find("root.c.b"));
		// Column 5 is far from the edge, so blur keeps it at the dark value.
		assertEquals(0xFF404040, blur.getPixel(5, 10));
		int edge = Color.red(blur.getPixel(19, 10));
		// Column 19 is the last dark column; blur pulls it strictly between 0x40 and 0xA0.
		assertTrue(Integer.toHexString(edge), edge > 0x40 && edge < 0xA0);
		Bitmap balanced = UserActions.draw(h.find("root.c.a"));
		assertEquals(0xFF000000, balanced.getPixel(5, 10));
		// Auto balance stretches the dark half to black and the light half to white.
		assertEquals(0xFFFFFFFF, balanced.getPixel(30, 10));
	}
}
