package org.fenmevex.moml.framework.pub.ui;

import static org.junit.Assert.assertEquals;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.fenmevex.moml.core.framework.ImageWorker;
import org.fenmevex.moml.framework.MomlTestHost;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.sun.net.httpserver.HttpServer;

/** Images from http: through the loader threads, switched and reloaded by scripts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoadingTest {
	private HttpServer server;
	/**
	 * Synchronized because the server's handler threads add paths while the test reads the list.
	 */
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private String base;

	@Before
	public void startServer() throws Exception {
		// Robolectric on JDK 17 cannot back the image cache's MemoryFile (no access to
		// FileDescriptor.fd), so the cache keeps its images in files, the framework's other mode
		ImageWorker.enabled = false;
		// Port 0 lets the system choose a free port on the loopback address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			requests.add(path);
			byte[] body = path.startsWith("/red") ? UserActions.png(40, 20, 0xCC3322)
					: path.startsWith("/blue") ? UserActions.png(40, 20, 0x2233CC) : new byte[0];
			// A length of -1 sends the 404 with no body.
			ex.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		server.stop(0);
		// The flag is static, so it is restored for later tests.
		ImageWorker.enabled = true;
	}

	/** The colour shown once the loader threads have delivered the expected one (or given up). */
	private static int shown(MomlTestHost h, int expected) {
		int c = 0;
		for (int i = 0; i < 20 && c != expected; i++) {
			MomlTestHost.settle();
			// The middle of the 40 by 20 image, read with alpha, hence the 0xFF prefix in the
			// expected colours.
			c = UserActions.draw(h.find("root.i")).getPixel(20, 10);
		}
		return c;
	}

	@Test
	public void httpImagesLoadAndFollowTheirSource() throws Exception {
		MomlTestHost h = MomlTestHost.withDocument("<UILAYOUT><IMAGE id=\"i\" layout=\"0,0,40,20\" defaultImg=\"" + base + "red.png\"/></UILAYOUT>");
		assertEquals(0xFFCC3322, shown(h, 0xFFCC3322));

		h.run("root.i.defaultImg = '" + base + "blue.png'");
		assertEquals(0xFF2233CC, shown(h, 0xFF2233CC));

		// a missing image leaves the last one shown; the next one still loads
		h.run("root.i.defaultImg = '" + base + "missing.png'");
		// Waits until the request for the missing image has reached the server. The extra settle
		// after it lets the failed load be handled.
		for (int i = 0; i < 20 && !requests.contains("/missing.png"); i++) {
			MomlTestHost.settle();
		}
		MomlTestHost.settle();
		assertEquals(0xFF2233CC, shown(h, 0xFF2233CC));
		h.run("root.i.defaultImg = '" + base + "red.png'");
		assertEquals(0xFFCC3322, shown(h, 0xFFCC3322));
		// blue.png was fetched only once: keeping it shown after the failed load took no second
		// request.
		assertEquals(1, Collections.frequency(requests, "/blue.png"));
	}
}
