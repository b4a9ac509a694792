/*
 * Runs a local HTTP server on a free port whose handler echoes each request back as text, so tests
 * can check the method, URI, the Content-Type and X-Test headers and the body that the client
 * sent. The server starts in the constructor, base holds its URL, and stop frees the port.
 */
package org.fenmevex.moml.framework.pub.object;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The tests' local server on 127.0.0.1: answers any path with "METHOD uri" and, after a blank
 * line, the request body (and the Content-Type and X-Test headers); /missing answers 404.
 */
class EchoServer implements HttpHandler {
	final HttpServer server;
	/**
	 * Scheme, host and port with no trailing slash; tests append a path.
	 */
	final String base;

	EchoServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Reads to the end of the stream, so the whole body is collected before the reply is
		// built.
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		// A header the request lacks appears as null, since getFirst returns null for it.
		String text = ex.getRequestMethod() + " " + ex.getRequestURI() + "\nContent-Type: " + ex.getRequestHeaders().getFirst("Content-Type")
				+ "\nX-Test: " + ex.getRequestHeaders().getFirst("X-Test") + "\n\n" + body.toString("UTF-8");
		byte[] out = text.getBytes("UTF-8");
		// The length is that of the UTF-8 bytes, so non-ASCII text is counted correctly.
		ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/missing") ? 404 : 200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	void stop() {
		server.stop(0);
	}
}
