/*
 * Runs the json, base64, xslt and db script objects through script text on one host and compares
 * each result with the exact string the engine returns. Within a test, file, base64 and xslt calls
 * share the host's storage, so files written first are read back later. The xslt test depends on
 * parameters staying set across transform calls until cleared. The db test depends on its
 * statements running in order against one table.
 */
package org.fenmevex.moml.framework.pub.object;

import static org.junit.Assert.assertEquals;

import org.fenmevex.moml.framework.MomlTestHost;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** json, base64, xslt and db through scripts. */
@RunWith(RobolectricTestRunner.class)
public class DataObjectsTest {
	/**
	 * A new host is made before each test by setUp.
	 */
	private MomlTestHost h;

	@Before
	public void setUp() throws Exception {
		// The objects under test are called from script text alone, so the layout declares no
		// controls.
		h = MomlTestHost.withDocument("<UILAYOUT></UILAYOUT>");
	}

	@Test
	public void jsonBecomesXml() {
		// Each key becomes an element under DATA, and an array repeats its key once per item. A
		// nested array puts array elements inside its key. An empty string gives an empty element
		// and null gives the text null. A content key becomes the element's own text, and the
		// ampersand is escaped.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><DATA><name>A &amp; B</name><n>1</n><n>2.5</n><o><ok>true</ok><none>null</none><e/></o>"
				+ "<rows><id>1</id></rows><rows><id>2</id></rows><m><array>1</array><array>2</array></m><t>text</t></DATA>",
				h.run("json.toXml('{\"name\":\"A & B\",\"n\":[1,2.5],\"o\":{\"ok\":true,\"none\":null,\"e\":\"\"},\"rows\":[{\"id\":1},{\"id\":2}],\"m\":[[1,2]],"
						+ "\"t\":{\"content\":\"text\"}}')"));
		// Text around the JSON is ignored, so the object inside the tags still converts.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><DATA><a>1</a></DATA>", h.run("json.toXml('<r>{\"a\":1}</r>')"));
		// Empty input gives an empty string, not an XML header.
		assertEquals("", h.run("json.toXml('')"));
	}

	@Test
	public void base64EncodesDecodesReadsAndWrites() {
		// The encoded text ends with a newline, while decode returns the plain text.
		assertEquals("aGkgdGhlcmU=\n|hi there", h.run("base64.encode('hi there') + '|' + base64.decode('aGkgdGhlcmU=')"));
		// write stores the decoded bytes, and the size check below confirms that four bytes were
		// written.
		assertEquals("true", h.run("base64.write('storage:b/x.bin', 'AAEC/w==')"));
		assertEquals("4", h.run("file.size('storage:b/x.bin')"));
		// read encodes the file's bytes again, newline-terminated, giving back the text that was
		// written.
		assertEquals("AAEC/w==\n", h.run("base64.read('storage:b/x.bin')"));
		h.run("file.write('storage:b/t.txt', 'hi')");
		// A file written as plain text can also be read as base64.
		assertEquals("aGk=\n", h.run("base64.read('storage:b/t.txt')"));
	}

	@Test
	public void xsltTransformsWithParameters() {
		h.run("file.write('storage:x/d.xml', '<list><i>b</i><i>a</i></list>')");
		h.run("file.write('storage:x/s.xsl', '<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
				+ "<xsl:output method=\"text\"/><xsl:param name=\"who\" select=\"\\'nobody\\'\"/><xsl:param name=\"sep\"/>"
				+ "<xsl:template match=\"/\"><xsl:value-of select=\"$who\"/>:<xsl:for-each select=\"list/i\"><xsl:sort/><xsl:value-of select=\".\"/>"
				+ "<xsl:value-of select=\"$sep\"/></xsl:for-each></xsl:template></xsl:stylesheet>')");
		String transform = "xslt.transform(file.read('storage:x/d.xml'), file.read('storage:x/s.xsl'))";
		// With no parameters set, who takes its select default and sep is empty, so the sorted
		// items give nobody:ab.
		assertEquals("nobody:ab", h.run(transform));
		h.run("xslt.setParameter('who', 'Kim')");
		h.run("xslt.setParameter('sep', ';')");
		// getParameter returns the value set above, and sep follows each sorted item, giving a;b;.
		assertEquals("Kim|Kim:a;b;", h.run("xslt.getParameter('who') + '|' + " + transform));
		h.run("xslt.clearParameters");
		// After clearParameters the stylesheet defaults apply again.
		assertEquals("nobody:ab", h.run(transform));
		// Input that is not well-formed XML gives an empty string instead of an error.
		assertEquals("", h.run("xslt.transform('<a>', file.read('storage:x/s.xsl'))"));
	}

	@Test
	public void dbRunsAScriptsSqlAndReadsTheResult() {
		// exec returns true when the database accepts the statement.
		assertEquals("true", h.run("db.exec('create table person (name text, age integer)')"));
		// Several statements separated by semicolons run in one exec.
		h.run("db.exec('insert into person values (\\'Kim\\', 30); insert into person values (\\'Lee\\', 41); insert into person values (\\'Park\\', 25)')");
		h.run("db.exec('update person set age = 42 where name = \\'Lee\\'; delete from person where name = \\'Park\\'')");
		h.run("db.exec('select name, age from person order by age')");
		// After the update and the delete, two rows remain, ordered by age as 30 then 42. getData
		// takes a row index and a column name, and data takes a row and a column index, so data(0,
		// 1) is 30.
		assertEquals("2|2|Lee|30|42", h.run("db.rowCount + '|' + db.columnCount + '|' + db.getData(1, 'name') + '|' + db.data(0, 1) + '|' + db.data(1, 1)"));
		// Each row becomes a ROW element with one attribute per selected column, and the
		// declaration here spells utf-8 in lower case.
		assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?><DATA><ROW name=\"Kim\" age=\"30\" /><ROW name=\"Lee\" age=\"42\" /></DATA>", h.run("db.getXmlData"));
		h.run("db.exec('select * from person where age > 100')");
		// A query with no matches replaces the previous result, so rowCount drops to 0.
		assertEquals("0", h.run("db.rowCount"));
		// the leading keyword decides: an insert of a text holding "select" keeps the last result
		h.run("db.exec('select name from person')");
		h.run("db.exec('insert into person values (\\'selected\\', 50)')");
		assertEquals("2", h.run("db.rowCount"));
		// A statement beginning with with is also taken as a query, and the insert above has
		// brought the table to three rows.
		h.run("db.exec('with p as (select name from person) select name from p')");
		assertEquals("3", h.run("db.rowCount"));
		// a statement the database refuses makes the whole exec false
		assertEquals("false", h.run("db.exec('insert into person values (\\'Choi\\', 33); insert into nobody values (1)')"));
		// A query against a missing table also returns false.
		assertEquals("false", h.run("db.exec('select name from nobody')"));
	}
}
