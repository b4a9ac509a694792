/*
 * Tests the file script object on storage:, embed: and http: paths, calling it through scripts in
 * a MomlTestHost document. DOC's done(v) stores its argument together with file.data and
 * file.success, so the callback forms of copy and read can be checked with await once they finish.
 * Remote reads go to an EchoServer, which is stopped in finally.
 */
package org.fenmevex.moml.framework.pub.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.fenmevex.moml.framework.MomlTestHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The file object on storage:, embed: and http: (the test's local server). */
@RunWith(RobolectricTestRunner.class)
public class FileObjectTest {
	private static final String DOC = "<FUNCTION id=\"done(v)\"><CMD cmd=\"userVariable.got = v + '|' + file.data + '|' + file.success\"/></FUNCTION>"
			+ "<UILAYOUT></UILAYOUT>";

	@Test
	public void storageFilesAreCreatedWrittenReadCopiedListedAndRemoved() throws Exception {
		MomlTestHost h = MomlTestHost.withDocument(DOC);
		// create makes an empty file of size 0; size gives -1 once a file is gone.
		assertEquals("true", h.run("file.create('storage:t/empty.txt')"));
		assertEquals("0", h.run("file.size('storage:t/empty.txt')"));
		assertEquals("true", h.run("file.write('storage:t/a.txt', 'hello')"));
		assertEquals("hello", h.run("file.read('storage:t/a.txt')"));
		assertEquals("5", h.run("file.size('storage:t/a.txt')"));
		// copy creates the missing sub folder on the way.
		assertEquals("true", h.run("file.copy('storage:t/a.txt', 'storage:t/sub/b.txt')"));
		assertEquals("hello", h.run("file.read('storage:t/sub/b.txt')"));

		// With a callback, copy passes true as v while file.data is empty; file.success reads true
		// inside the callback and false afterwards.
		h.run("file.copy('storage:t/a.txt', 'storage:t/c.log', 'function.done')");
		assertEquals("true||true", h.await("userVariable.got"));
		assertEquals("false", h.run("file.success"));
		h.run("userVariable.got = ''");
		h.run("file.read('storage:t/c.log', 'function.done')");
		// read with a callback passes the content both as v and as file.data, and file.success
		// reads false there.
		assertEquals("hello|hello|false", h.await("userVariable.got"));

		// With a txt filter and recursive, dir lists matching files as FILE elements inside FILES
		// in path order, with c.log left out.
		String list = h.run("file.dir('storage:t', 'txt', 'recursive')");
		assertTrue(list, list.matches("(?s).*<FILES>\\s*<FILE path=\"storage:/\\S*/t/a.txt\" />\\s*<FILE path=\"storage:/\\S*/t/empty.txt\" />\\s*"
				+ "<FILE path=\"storage:/\\S*/t/sub/b.txt\" />\\s*</FILES>\\s*"));
		// An empty filter and mode list every file, including c.log.
		assertTrue(h.run("file.dir('storage:t', '', '')").contains("c.log"));
		// remove deletes a folder along with its contents, so b.txt then reads as empty.
		assertEquals("true", h.run("file.remove('storage:t/sub')"));
		assertEquals("true", h.run("file.remove('storage:t/a.txt')"));
		assertEquals("-1", h.run("file.size('storage:t/a.txt')"));
		assertEquals("", h.run("file.read('storage:t/sub/b.txt')"));
		// Copying into an embed: path fails.
		assertEquals("false", h.run("file.copy('storage:t/c.log', 'embed:/x.txt')"));
	}

	@Test
	public void embedAndHttpFilesAreRead() throws Exception {
		MomlTestHost h = MomlTestHost.withDocument(DOC);
		assertTrue(h.run("file.read('embed:/moml/main.xml')").contains("<WEBVIEW id=\"webView\""));
		String list = h.run("file.dir('embed:/moml', 'xml', '')").replaceAll("\\s+", " ");
		assertTrue(list, list.contains("<FILES> <FILE path=\"embed:/moml/applicationInfo.xml\" /> <FILE path=\"embed:/moml/main.xml\" /> "
				+ "<FILE path=\"embed:/moml/start.xml\" /> </FILES>"));
		assertEquals("true", h.run("file.copy('embed:/moml/error.html', 'storage:e.html')"));
		assertEquals(h.run("file.read('embed:/moml/error.html')"), h.run("file.read('storage:e.html')"));
		assertEquals(h.run("file.size('storage:e.html')"), h.run("file.size('embed:/moml/error.html')"));
		// text that is not UTF-8 is read as EUC-KR; a BOM names its encoding
		h.run("base64.write('storage:k.txt', 'x9E=')");
		h.run("base64.write('storage:u.txt', '/v/VXA==')");
		assertEquals("한|한", h.run("file.read('storage:k.txt') + '|' + file.read('storage:u.txt')"));

		EchoServer server = new EchoServer();
		try {
			assertTrue(h.run("file.read('" + server.base + "/f.txt')").startsWith("GET /f.txt\n"));
			// The size of an http file is the length of the echoed response, 44 bytes for this
			// request.
			assertEquals("44", h.run("file.size('" + server.base + "/s.txt')"));
			// A 404 response reads as empty text.
			assertEquals("", h.run("file.read('" + server.base + "/missing')"));
			h.run("file.read('" + server.base + "/g.txt', 'function.done')");
			assertTrue(h.await("userVariable.got").startsWith("GET /g.txt\n"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void pathHelpers() throws Exception {
		MomlTestHost h = MomlTestHost.withDocument(DOC);
		assertEquals("a/b|a/b/c|c.txt|c|txt", h.run("file.folderName('a/b/c.txt') + '|' + file.folderFileName('a/b/c.txt') + '|' + "
				+ "file.fileExtName('a/b/c.txt') + '|' + file.fileName('a/b/c.txt') + '|' + file.extName('a/b/c.txt')"));
		// makePath joins parts without doubling slashes or dots, and with no extension gives a
		// plain path; removeSlash strips trailing slashes and addSlash adds one.
		assertEquals("a/b/c.txt|a/b/c|a/b|a/b/", h.run("file.makePath('a/b/', '/c.', '.txt') + '|' + file.makePath('a/b', 'c') + '|' + "
				+ "file.removeSlash('a/b//') + '|' + file.addSlash('a/b')"));
		assertTrue(h.run("file.pathToUrl('storage:t/a.txt')").matches("file:///\\S+/t/a.txt"));
		// embed: paths map to a content URI under the embed authority.
		assertEquals("content://com.fennonia.mobile.embed/moml/x.png", h.run("file.pathToUrl('embed:/moml/x.png')"));
	}
}
