/*
 * Tests the http script object against an EchoServer that is started before each test and stopped
 * after it. The document has two handlers: done receives each request's callback and writes
 * userVariable.cb, while complete, registered for onComplete, writes userVariable.ev, so every
 * result can be seen both ways. call clears cb, runs the script and returns cb as read through
 * host.await.
 */
package org.fenmevex.moml.framework.pub.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.fenmevex.moml.framework.MomlTestHost;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The http object against the test's local server: callback, onComplete, upload, errors. */
@RunWith(RobolectricTestRunner.class)
public class HttpObjectTest {
	private EchoServer server;
	private MomlTestHost host;

	@Before
	public void setUp() throws Exception {
		server = new EchoServer();
		// The two handlers take their parameters in different orders, value first in done and
		// fourth in complete.
		host = MomlTestHost.withDocument(
				"<FUNCTION id=\"done(value, id, result, code, err)\"><CMD cmd=\"userVariable.cb = id + '|' + result + '|' + code + '|' + err + '|' + http.responseCode + '|' + value\"/></FUNCTION>"
				+ "<FUNCTION id=\"complete(id, result, code, value, err)\"><CMD cmd=\"userVariable.ev = id + '|' + result + '|' + code + '|' + value\"/></FUNCTION>"
				+ "<UILAYOUT></UILAYOUT>");
		host.run("http.addEventListener('onComplete', 'function.complete')");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String call(String script) {
		host.run("userVariable.cb = ''");
		host.run(script);
		return host.await("userVariable.cb");
	}

	@Test
	public void getAndPostWithParametersReachTheServer() {
		String got = call("http.get(1, '" + server.base + "/a?x=1', 'b=2&c=d e', 'function.done')");
		// Parameters are appended to the existing query, and the space in d e is form-encoded as
		// +.
		assertEquals("1|true|200||200|GET /a?x=1&b=2&c=d+e\nContent-Type: application/x-www-form-urlencoded\nX-Test: null\n\n", got);
		assertEquals("1|true|200|" + got.substring(got.indexOf("GET")), host.run("userVariable.ev"));
		// the fields hold their values only while the callback runs
		assertEquals("-1", host.run("http.responseCode"));

		// A parameter string that is not name=value pairs is appended after ? as it is.
		got = call("http.get(7, '" + server.base + "/r', 'raw%20text', 'function.done')");
		assertTrue(got, got.startsWith("7|true|200||200|GET /r?raw%20text\n"));

		// Headers and content are set for a request id before the request with that id is sent.
		host.run("http.setHeader(2, 'X-Test', 'yes')");
		got = call("http.post(2, '" + server.base + "/p', 'k=v&n=1', 'function.done')");
		assertEquals("2|true|200||200|POST /p\nContent-Type: application/x-www-form-urlencoded\nX-Test: yes\n\nk=v&n=1", got);

		host.run("http.setContentType(3, 'xml')");
		host.run("http.setContent(3, '<a/>')");
		got = call("http.post(3, '" + server.base + "/x', '', 'function.done')");
		// Content type xml is sent as text/xml, and the content set for id 3 becomes the body.
		assertEquals("3|true|200||200|POST /x\nContent-Type: text/xml\nX-Test: null\n\n<a/>", got);
	}

	@Test
	public void postUploadsAFileWithTheFormFields() {
		host.run("file.write('storage:up/note.txt', 'file body')");
		host.run("http.addFile(4, 'up', 'storage:up/note.txt')");
		String got = call("http.post(4, '" + server.base + "/u', 'k=v', 'function.done')");
		// With a file added, the request becomes multipart and the form fields become parts too.
		assertTrue(got, got.startsWith("4|true|200|OK|200|POST /u\nContent-Type: multipart/form-data; boundary="));
		assertTrue(got, got.contains("Content-Disposition: form-data; name=\"k\"\r\nContent-Type: text/html; charset=UTF-8\r\n\r\nv\r\n"));
		assertTrue(got, got.contains("Content-Disposition: form-data; name=\"up\"; filename=\"note.txt\"\r\nContent-Type: text/plain\r\n\r\nfile body\r\n"));
		// the file belonged to that one request
		got = call("http.post(4, '" + server.base + "/u', 'k=v', 'function.done')");
		assertTrue(got, got.endsWith("\n\nk=v"));
	}

	@Test
	public void aFailingRequestReportsItsError() {
		// A 404 gives result false, the status text as err and an empty body value.
		assertEquals("5|false|404|Not Found|404|", call("http.get(5, '" + server.base + "/missing', '', 'function.done')"));
		assertEquals("5|false|404|", host.run("userVariable.ev"));

		// With the server stopped, the connection fails: the code is -1 and err starts with the
		// exception's class name.
		server.stop();
		String got = call("http.get(6, '" + server.base + "/a', '', 'function.done')");
		assertTrue(got, got.startsWith("6|false|-1|java.net.ConnectException"));
	}
}
