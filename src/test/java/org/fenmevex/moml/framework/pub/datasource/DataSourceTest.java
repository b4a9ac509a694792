/*
 * Tests how documents fill lists and named documents from data sources, by building each document
 * with MomlTestHost and reading back what the controls show or what scripts return. The sources
 * are an embed: asset, a local HTTP server, literal XML and a storage: file. Data sources load on
 * another thread, so a test that reads a control first calls await, which settles the host until
 * the control exists. texts then flattens the control's view tree into the strings a user would
 * see. ROW is the per-item template: it joins an XPath value, the item's position and a count, so
 * each list row becomes one string that is easy to compare.
 */
package org.fenmevex.moml.framework.pub.datasource;

import static org.junit.Assert.assertEquals;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.fenmevex.moml.framework.MomlTestHost;
import org.fenmevex.moml.framework.pub.ui.MOMLUIList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

/** Data sources, the xpath object and xmlProcessing, through documents loaded the way an app loads them. */
@RunWith(RobolectricTestRunner.class)
public class DataSourceTest {
	/**
	 * Per-item template for the lists; String.format fills the first slot with the XPath for the
	 * row's label and the second with one whose matches are counted, so each row reads
	 * label:position:count, for example name() and @* give START:0:1.
	 */
	static final String ROW = "<ITEM><EDIT id=\"cell\" layout=\"0,0,parent.width,40\" text=\"{xpath.evaluate('%s')}:{xpath.position}:{xpath.count('%s')}\"/></ITEM>";

	/** The texts the user sees in the given control, in view order. */
	public static List<String> texts(View v) {
		// Collects depth first, a view's own text before its children's, so the order follows each
		// ViewGroup's child order; views that are neither a TextView nor a ViewGroup add nothing.
		List<String> out = new ArrayList<String>();
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/** Waits for the data source thread to load the document and draw the control. */
	public static View await(MomlTestHost host, String fullId) {
		// Polls at most 100 times, settling the host between checks; if the control never appears,
		// the loop ends and the null from find is returned, so the caller's assertion fails
		// instead of the test hanging.
		for (int i = 0; i < 100 && host.find(fullId) == null; i++) {
			MomlTestHost.settle();
		}
		return host.find(fullId);
	}

	/** XML for an attribute value. */
	public static String esc(String xml) {
		// Escapes only the three characters that would break a double-quoted attribute, so literal
		// XML can be passed as a dataSource or src value.
		return xml.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Test
	public void embedDataSourceFillsListAndNamedDocument() throws Exception {
		// The app's own assets: embed:/moml/applicationInfo.xml holds START and THEME under APPLICATION.
		MomlTestHost host = MomlTestHost.withDocument("<DATASOURCE id=\"app\" src=\"embed:/moml/applicationInfo.xml\"/><UILAYOUT>"
				+ "<EDIT id=\"start\" layout=\"0,0,100,40\" text=\"{xpath.evaluateEx('root.app', '/MOML/APPLICATION/START/@url')}\"/>"
				+ "<LIST id=\"list\" layout=\"0,40,parent.width,200\" dataSource=\"embed:/moml/applicationInfo.xml\" dataList=\"/MOML/APPLICATION/*\">"
				+ String.format(ROW, "name()", "@*") + "</LIST></UILAYOUT>");
		// Only the EDIT is awaited; the list assertions below read root.list straight afterwards.
		await(host, "root.start");
		assertEquals("[start.xml]", texts(host.find("root.start")).toString());
		assertEquals("[START:0:1, THEME:1:1]", texts(host.find("root.list")).toString());
		// dataSourceCount reports the number of rows, the two shown above.
		assertEquals("2", host.run("root.list.dataSourceCount"));
	}

	@Test
	public void httpDataSourceFillsListAndNamedDocument() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// Three p items with two, one and no bid children, which gives 2, 1 and 0 in the count
			// column.
			byte[] b = "<shop><title>Bids</title><p><name>lamp</name><bid/><bid/></p><p><name>desk</name><bid/></p><p><name>vase</name></p></shop>".getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		try {
			// The file name is arbitrary, since the context at / handles every path.
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/items.xml";
			MomlTestHost host = MomlTestHost.withDocument("<DATASOURCE id=\"shop\" src=\"" + url + "\"/>"
					+ "<FUNCTION id=\"second\"><RETURN cmd=\"xpath.xmlDataEx('shop', '/shop/p[2]')\"/></FUNCTION>"
					+ "<UILAYOUT><EDIT id=\"title\" layout=\"0,0,100,40\" text=\"{xpath.evaluateEx('shop', '/shop/title')}\"/>"
					+ "<LIST id=\"list\" layout=\"0,40,parent.width,200\" dataSource=\"" + url + "\" dataList=\"/shop/p\">"
					+ String.format(ROW, "name", "bid") + "</LIST></UILAYOUT>");
			await(host, "root.title");
			assertEquals("[Bids]", texts(host.find("root.title")).toString());
			// Each row's label is its name child; positions run 0, 1, 2.
			assertEquals("[lamp:0:2, desk:1:1, vase:2:0]", texts(host.find("root.list")).toString());
			// xmlDataEx returns the selected node serialised as XML, not its text; p[2] is 1-based
			// in XPath and so picks desk, while list positions count from 0.
			assertEquals("<p><name>desk</name><bid/></p>", host.run("function.second"));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void emptyNodeListGivesEmptyList() throws Exception {
		// A list XPath that selects nothing, a document that does not parse and one that cannot be loaded.
		MomlTestHost host = MomlTestHost.withDocument("<UILAYOUT>"
				+ "<LIST id=\"none\" layout=\"0,0,100,100\" dataSource=\"" + esc("<a><b/></a>") + "\" dataList=\"/a/c\">" + String.format(ROW, "x", "x") + "</LIST>"
				+ "<LIST id=\"bad\" layout=\"0,100,100,100\" dataSource=\"" + esc("<a><b></a>") + "\" dataList=\"/a/b\">" + String.format(ROW, "x", "x") + "</LIST>"
				+ "<LIST id=\"gone\" layout=\"0,200,100,100\" dataSource=\"embed:/moml/missing.xml\" dataList=\"/a/b\">" + String.format(ROW, "x", "x") + "</LIST>"
				+ "</UILAYOUT>");
		// All three failures must end the same way, with no adapter items, no child views and a
		// dataSourceCount of 0, checked right after the document is built without await.
		for (String id : new String[] { "none", "bad", "gone" }) {
			MOMLUIList list = (MOMLUIList) host.find("root." + id);
			assertEquals(id, 0, list.listView.getCount());
			assertEquals(id, 0, list.listView.getChildCount());
			assertEquals(id, "0", host.run("root." + id + ".dataSourceCount"));
		}
	}

	@Test
	public void xpathOnLiteralXmlAndMissingNodes() throws Exception {
		// Literal XML in src is a document of its own, escaped so that it fits in the attribute.
		MomlTestHost host = MomlTestHost.withDocument("<DATASOURCE id=\"doc\" src=\"" + esc("<r><v>7</v></r>") + "\"/>"
				+ "<FUNCTION id=\"missing\"><RETURN cmd=\"xpath.evaluateEx('doc', '/r/w') + '|' + xpath.evaluateEx('nodoc', '/r/v') + '|' + xpath.xmlDataEx('doc', '/r/w') + '|' + xpath.evaluateEx('doc', 'count(/r/v)')\"/></FUNCTION>"
				+ "<UILAYOUT><EDIT id=\"e\" layout=\"0,0,10,10\"/></UILAYOUT>");
		await(host, "root.e");
		// A path that matches nothing, an unknown data source id and xmlDataEx on a missing node
		// each give an empty string, while count() gives 1; joining the four with | checks each
		// one.
		assertEquals("|||1", host.run("function.missing"));
		// Literal XML as the context; a bad expression and a bad document give "".
		assertEquals("b", host.run("xpath.evaluateEx('<a><x>b</x></a>', '/a/x')"));
		assertEquals("", host.run("xpath.evaluateEx('<a><x>b</x></a>', '/a/[')"));
		assertEquals("", host.run("xpath.evaluateEx('<a><x>b</a>', '/a/x')"));

		// a document file keeps its line breaks: an attribute on the next line, text over two lines
		host = new MomlTestHost(MomlTestHost.map("applicationInfo.xml", MomlTestHost.app(""), "d.xml", "<r\nx=\"1\"><v>a\nb</v></r>",
				"start.xml", "<MOML version=\"1.0\"><UILAYOUT><LIST id=\"l\" layout=\"0,0,100,100\" dataSource=\"storage:${dir}/d.xml\" dataList=\"/r\">"
						+ String.format(ROW, "concat(@x, v)", "v") + "</LIST></UILAYOUT></MOML>"));
		// In d.xml the attribute x sits on the line after <r and the v text contains a line break,
		// so concat(@x, v) gives 1, a, the break and b, and the single v child gives a count of 1.
		assertEquals("[1a\nb:0:1]", texts(await(host, "root.l")).toString());
	}

	@Test
	public void groupByOrderGroupsAndOrders() throws Exception {
		// An empty layout is enough; this test only runs xmlProcessing scripts.
		MomlTestHost host = MomlTestHost.withDocument("<UILAYOUT/>");
		// Four items with the keys x, 2, 10 and 2, so two of them share key 2 and keep their
		// document order inside that group.
		String xml = "<r><item><k>x</k><v>d</v></item><item><k>2</k><v>a</v></item><item><k>10</k><v>b</v></item><item><k>2</k><v>c</v></item></r>";
		// Keys compare as numbers, 2 before 10, and numbers come before other keys.
		assertEquals("<groups><group id=\"2\"><item><k>2</k><v>a</v></item><item><k>2</k><v>c</v></item></group>"
				+ "<group id=\"10\"><item><k>10</k><v>b</v></item></group><group id=\"x\"><item><k>x</k><v>d</v></item></group></groups>",
				host.run("xmlProcessing.groupByOrder('item', 'k', 0, '" + xml + "')"));
		// With the filter item[k=10 or v='a'] only two items remain; grouping by v with 1 as the
		// third argument puts b before a.
		assertEquals("<groups><group id=\"b\"><item><k>10</k><v>b</v></item></group><group id=\"a\"><item><k>2</k><v>a</v></item></group></groups>",
				host.run("xmlProcessing.groupByOrder('item[k=10 or v=\\'a\\']', 'v', 1, '" + xml + "')"));
		// A selector that matches no node gives an empty groups element.
		assertEquals("<groups/>", host.run("xmlProcessing.groupByOrder('nothing', 'k', 0, '" + xml + "')"));
	}
}
