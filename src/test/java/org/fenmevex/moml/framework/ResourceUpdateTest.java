/*
 * Tests resource updates against a local UpdateServer that serves files from a temporary folder
 * and records the name of each request. startServer and stopServer give each test a fresh server
 * and folder, and publish writes a file for the server to hand out. installed performs the first
 * start, which downloads and loads everything, and then clears the request log so that each test
 * sees only its own requests. await and awaitDialog poll because downloads run on other threads.
 * The last test reads the application from expansion archives instead of the server.
 */
package org.fenmevex.moml.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.fenmevex.moml.core.framework.LayoutFrame;
import org.fenmevex.moml.core.framework.ProgressActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.fennonia.mobile.R;
import com.fennonia.server.UpdateServer;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

/** UPDATEINFO: resource versions checked against the update server, the update dialog and progress; expansion files. */
@RunWith(RobolectricTestRunner.class)
public class ResourceUpdateTest {
	/**
	 * SUB is the document that container c loads; once it arrives, its window x has the full id
	 * root.c.x.
	 */
	private static final String SUB = "<MOML version=\"1.0\"><UILAYOUT><WINDOW id=\"x\" layout=\"0,0,10,10\"/></UILAYOUT></MOML>";
	private File published;
	private UpdateServer server;
	private String base;

	@Before
	public void startServer() throws IOException {
		published = Files.createTempDirectory("update-server").toFile();
		server = new UpdateServer(published);
		// With port 0 the server picks a port and start returns it. base becomes the URL used as
		// both BASE and UPDATEINFO.
		base = "http://127.0.0.1:" + server.start(0) + "/";
	}

	@After
	public void stopServer() {
		server.stop();
		for (File f : published.listFiles()) {
			f.delete();
		}
		published.delete();
	}

	/**
	 * The window id carries the version (v1, v2, main or patch), so a test can tell which
	 * start.xml was loaded. Container c always pulls /sub.xml.
	 */
	private static String doc(String windowId) {
		return "<MOML version=\"1.0\"><UILAYOUT><WINDOW id=\"" + windowId + "\" layout=\"0,0,10,10\"/>"
				+ "<CONTAINER id=\"c\" layout=\"0,20,100,100\" src=\"/sub.xml\"/></UILAYOUT></MOML>";
	}

	private void publish(String name, String text) throws IOException {
		Files.write(new File(published, name).toPath(), text.getBytes("UTF-8"));
	}

	/**
	 * Polls up to 25 settles of about 0.4 s each, so roughly 10 s, until the control appears, then
	 * returns it or null.
	 */
	private static LayoutFrame await(MomlTestHost h, String fullId) {
		for (int i = 0; i < 25 && h.find(fullId) == null; i++) {
			MomlTestHost.settle();
		}
		return h.find(fullId);
	}

	private static AlertDialog awaitDialog() {
		for (int i = 0; i < 25 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			MomlTestHost.settle();
		}
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Resetting the shadow makes the next awaitDialog call wait for a new dialog instead of
		// returning this one again.
		ShadowAlertDialog.reset();
		return dialog;
	}

	/** The first start of an application that names the update server: everything is downloaded, then loaded. */
	private MomlTestHost installed() throws IOException {
		publish("start.xml", doc("v1"));
		publish("sub.xml", SUB);
		// The local applicationInfo.xml is the only file written, so start.xml and sub.xml must
		// come from the server named by BASE.
		MomlTestHost h = new MomlTestHost(MomlTestHost.map("applicationInfo.xml", "<MOML version=\"1.0\"><APPLICATION>"
				+ "<BASE url=\"" + base + "\"/><START url=\"/start.xml\"/><UPDATEINFO url=\"" + base + "\" realTimeType=\"none\"/>"
				+ "<THEME default=\"android\"/></APPLICATION></MOML>"));
		// root.c.x is awaited because sub.xml loads after the start document; root.v1 then
		// confirms which start.xml was used.
		assertNotNull(await(h, "root.c.x"));
		assertNotNull(h.find("root.v1"));
		server.requests.clear();
		return h;
	}

	@Test
	public void newerVersionAsksThenDownloadsWithProgressAndLoadsIt() throws Exception {
		MomlTestHost h = installed();
		// Only start.xml changes. On reload the versions compare as newer, so the host asks before
		// loading, and v1 is not shown while the question is open.
		publish("start.xml", doc("v2"));
		h.load();
		AlertDialog ask = awaitDialog();
		assertEquals("업데이트", shadowOf(ask).getTitle().toString());
		assertEquals("새 버전의 리소스가 있습니다. 지금 업데이트하시겠습니까?", shadowOf(ask).getMessage().toString());
		assertNull(h.find("root.v1"));

		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive click posts the start of ProgressActivity; running one main-looper task
		// records the intent that the next line reads.
		shadowOf(android.os.Looper.getMainLooper()).runOneTask();
		Intent shown = shadowOf(h.activity).getNextStartedActivity();
		assertEquals(ProgressActivity.class.getName(), shown.getComponent().getClassName());
		// Robolectric records started activities without launching them, so the progress screen is
		// built here from the recorded intent.
		ActivityController<ProgressActivity> progress = Robolectric.buildActivity(ProgressActivity.class, shown).setup();
		assertNotNull(await(h, "root.v2"));
		assertNotNull(await(h, "root.c.x"));
		// only the changed file was downloaded; the progress screen counted it and closed
		assertEquals(Arrays.asList(UpdateServer.VERSION_INFO, "start.xml"), server.requests);
		ProgressActivity screen = progress.get();
		// One file of one, at 100%: the counters match the single download.
		assertEquals("1", ((TextView) screen.findViewById(R.id.txt_count)).getText().toString());
		assertEquals("1", ((TextView) screen.findViewById(R.id.txt_max)).getText().toString());
		assertEquals("100%", ((TextView) screen.findViewById(R.id.txt_percent)).getText().toString());
		assertEquals("리소스를 업데이트하는 중입니다…", ((TextView) screen.findViewById(R.id.txt_notice)).getText().toString());
		assertTrue(screen.isFinishing());
		progress.pause().stop().destroy();
		// After destroy, the static activity context is cleared.
		assertNull(ProgressActivity.getActivityContext());
	}

	@Test
	public void decliningKeepsTheOldVersionAndTheNextStartAsksAgain() throws Exception {
		MomlTestHost h = installed();
		publish("start.xml", doc("v2"));
		h.load();
		// Declining the update opens a confirmation to skip it. Confirming keeps v1, fetches
		// nothing beyond the version info and starts no progress screen.
		awaitDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AlertDialog confirm = awaitDialog();
		assertEquals("업데이트 건너뛰기", shadowOf(confirm).getTitle().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertNotNull(await(h, "root.v1"));
		assertNotNull(await(h, "root.c.x"));
		assertEquals(Arrays.asList(UpdateServer.VERSION_INFO), server.requests);
		assertNull(shadowOf(h.activity).getNextStartedActivity());

		// the old version stays old: the next start asks again, and "no" to skipping updates
		h.load();
		awaitDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		awaitDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertNotNull(await(h, "root.v2"));
	}

	@Test
	public void noNewerVersionLoadsAtOnceAndMissingFilesAreFetchedWithoutAsking() throws Exception {
		MomlTestHost h = installed();
		// With nothing newer on the server, loading proceeds at once, asks nothing and requests
		// only the version info.
		h.load();
		assertNotNull(await(h, "root.v1"));
		assertNotNull(await(h, "root.c.x"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Arrays.asList(UpdateServer.VERSION_INFO), server.requests);

		server.requests.clear();
		// getResInfoDir is the local copy of the resources. Deleting sub.xml there makes the next
		// load fetch just that file, without a dialog.
		String local = h.view().getRootContainer().getMomlContext().getResFileManager().getResVersionInfo().getResInfoDir();
		assertTrue(new File(local, "sub.xml").delete());
		h.load();
		assertNotNull(await(h, "root.c.x"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Arrays.asList(UpdateServer.VERSION_INFO, "sub.xml"), server.requests);
	}

	/**
	 * Entries come in triples of name, stored flag and text. A STORED entry needs its size and CRC
	 * set before putNextEntry, because ZipOutputStream does not compute them for that method;
	 * compressed entries use the default method.
	 */
	private static void zip(File file, Object... entries) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		for (int i = 0; i < entries.length; i += 3) {
			byte[] data = ((String) entries[i + 2]).getBytes("UTF-8");
			ZipEntry e = new ZipEntry((String) entries[i]);
			if ((Boolean) entries[i + 1]) {
				CRC32 crc = new CRC32();
				crc.update(data);
				e.setMethod(ZipEntry.STORED);
				e.setSize(data.length);
				e.setCrc(crc.getValue());
			}
			out.putNextEntry(e);
			out.write(data);
		}
		out.close();
	}

	@Test
	public void expansionFilesServeWhatTheAssetsLackThePatchOverTheMain() throws Exception {
		// External storage must be mounted for the expansion files under Android/obb to be
		// readable.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.fennonia.mobile");
		obb.mkdirs();
		// stored entries are read in place, compressed ones inflated
		zip(new File(obb, "main.1.com.fennonia.mobile.obb"),
				"obbapp/applicationInfo.xml", true, MomlTestHost.app(""),
				"obbapp/start.xml", false, doc("main"),
				"obbapp/sub.xml", false, SUB);
		// The patch archive holds only start.xml, stored, while the main archive holds all three
		// files.
		zip(new File(obb, "patch.1.com.fennonia.mobile.obb"), "obbapp/start.xml", true, doc("patch"));
		MomlTestHost h = MomlTestHost.withDocument("<UILAYOUT/>");
		// This path has no "storage:" prefix; the assets lack it, so it is served from the
		// expansion files.
		h.view().loadApplication("obbapp/applicationInfo.xml");
		assertNotNull(await(h, "root.c.x"));
		// The patch's start.xml wins over main's, while sub.xml, present only in main, still loads
		// into c.
		assertNotNull(h.find("root.patch"));
		assertNull(h.find("root.main"));
	}
}
