package org.fenmevex.moml.framework.pub.ui;

import static org.fenmevex.moml.framework.pub.datasource.DataSourceTest.esc;
import static org.junit.Assert.assertEquals;

import org.fenmevex.moml.framework.MomlTestHost;
import org.fenmevex.moml.framework.pub.ui.chart.MOMLUIChart;
import org.fenmevex.moml.framework.pub.ui.fileview.FileView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;

/** CHART, which the chart module registers, and FILEVIEW. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartFileViewTest {
	/**
	 * These are the LEGEND colours #00aa00 and #aa00aa, fully opaque.
	 */
	static final int GREEN = 0xff00aa00, PURPLE = 0xffaa00aa;

	/**
	 * The bars crossing row y, left to right, as colour (G or P) and value, read from their heights
	 * on a scale where the plot's full height is 6.
	 */
	static String bars(Bitmap b, int y, float fullHeight) {
		String s = "";
		// The loop starts at 1 and stops short of the right edge because it reads x - 1 and x + 2.
		for (int x = 1; x < b.getWidth() - 2; x++) {
			int c = b.getPixel(x, y);
			// A bar is counted once, at its left edge.
			if ((c == GREEN || c == PURPLE) && b.getPixel(x - 1, y) != c) {
				int top = y, bottom = y;
				// The height is measured two columns inside the edge.
				while (b.getPixel(x + 2, top - 1) == c) {
					top--;
				}
				while (b.getPixel(x + 2, bottom + 1) == c) {
					bottom++;
				}
				// With fullHeight 200, a bar 100 pixels high reads as 3.
				s += " " + (c == GREEN ? "G" : "P") + Math.round((bottom - top + 1) * 6 / fullHeight);
			}
		}
		return s.trim();
	}

	@Test
	public void chartDrawsItsSeriesFromItsData() throws Exception {
		String doc = "<UILAYOUT><CHART id=\"chart\" layout=\"0,0,320,240\" type=\"bar\" effect=\"none\" max=\"6\" dataList=\"/l/p\" dataSource=\""
				+ esc("<l><p n=\"a\" v=\"3\" w=\"1\"/><p n=\"b\" v=\"6\" w=\"2\"/></l>") + "\">"
				+ "<DATAGROUPLIST><DATAGROUP title=\"v\" valuePath=\"@v\"/><DATAGROUP title=\"w\" valuePath=\"@w\"/></DATAGROUPLIST>"
				+ "<LEGENDLIST titlePath=\"@n\"><LEGEND color=\"#00aa00\"/><LEGEND color=\"#aa00aa\"/></LEGENDLIST></CHART></UILAYOUT>";
		MomlTestHost host = MomlTestHost.withDocument(doc);
		MOMLUIChart chart = (MOMLUIChart) host.find("root.chart");
		// Group v holds a (3) and b (6), group w a (1) and b (2), on a scale up to 6.
		assertEquals("G3 P6 G1 P2", bars(UserActions.draw(chart), 200, 200));
		// New data redraws the bars.
		host.run("root.chart.dataSource = '<l><p v=\"2\" w=\"4\"/><p v=\"6\" w=\"1\"/></l>'");
		// The colours follow the items (first green, second purple), and the bars run group by
		// group.
		assertEquals("G2 P6 G4 P1", bars(UserActions.draw(chart), 200, 200));
		// without a type it is a bar chart too
		MomlTestHost plain = MomlTestHost.withDocument(doc.replace(" type=\"bar\"", ""));
		// Only the type attribute is removed; everything else in the document is the same.
		assertEquals("G3 P6 G1 P2", bars(UserActions.draw(plain.find("root.chart")), 200, 200));
	}

	@Test
	public void fileViewIsMadeForItsElement() throws Exception {
		MomlTestHost host = MomlTestHost.withDocument("<UILAYOUT><FILEVIEW id=\"files\" layout=\"10,20,200,100\"/></UILAYOUT>");
		FileView files = (FileView) host.find("root.files");
		// A layout is left, top, width, height.
		assertEquals("10,20,200,100", files.getLeft() + "," + files.getTop() + "," + files.getWidth() + "," + files.getHeight());
	}
}
