/*
 * Drives the sound, media, recorder and audioRecorder script objects through a host document and
 * checks their effects on Robolectric's shadowed MediaPlayer, MediaRecorder, AudioRecord and media
 * store. Players are captured with a shadow create listener. The recorder's private MediaRecorder
 * is reached by reflection. Audio capture is fed from a counting shadow source. The create
 * listener and the audio source are static shadow state, so tearDown clears both after each test.
 */
package org.fenmevex.moml.framework.pub.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.fenmevex.moml.framework.MomlTestHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.provider.MediaStore;

/** sound, media lists, recorder and audioRecorder on the shadowed player, recorder and media store. */
@RunWith(RobolectricTestRunner.class)
public class MediaObjectsTest {
	/**
	 * got(list) copies its argument into userVariable.got, so a callback's argument can later be
	 * read back by script and compared with a direct return value.
	 */
	private static final String DOC = "<FUNCTION id=\"got(list)\"><CMD cmd=\"userVariable.got = list\"/></FUNCTION>"
			+ "<UILAYOUT><CONTAINER id=\"c\" layout=\"0,0,100,100\"/></UILAYOUT>";

	@After
	public void tearDown() {
		// Without this reset, a later test's players would still be added to this test's list.
		ShadowMediaPlayer.setCreateListener(null);
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void soundPlaysPausesLoopsAndStops() throws Exception {
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Keeps every MediaPlayer the shadow creates, so the test can inspect the player behind a
		// script handle; the most recent one is the last entry.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
		MomlTestHost h = MomlTestHost.withDocument(DOC);
		String path = h.write("a.mp3", "ID3").getAbsolutePath();
		// Gives the shadow player a length of 1000 ms for this file, so idling the looper for 1100
		// ms later plays it to completion.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));

		// The arguments are a storage: path, an option string (empty here) and an end script that
		// appends 'e' to userVariable.ends; the returned handle is kept in userVariable.s.
		h.run("userVariable.s = sound.createSound('storage:" + path + "', '', 'userVariable.ends = userVariable.ends + \\'e\\'')");
		assertEquals("false", h.run("sound.isPlay(userVariable.s)"));
		h.run("sound.play(userVariable.s)");
		MediaPlayer player = players.get(players.size() - 1);
		assertEquals("true|STARTED", h.run("sound.isPlay(userVariable.s)") + "|" + shadowOf(player).getState());
		h.run("sound.pause(userVariable.s)");
		assertEquals("false|PAUSED", h.run("sound.isPlay(userVariable.s)") + "|" + shadowOf(player).getState());
		h.run("sound.play(userVariable.s)");
		// The idle of 1100 ms passes the 1000 ms length set above, so the completion fires and the
		// end script runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		// played to the end: the end script ran and the player was released
		assertEquals("e|false|END", h.run("userVariable.ends + '|' + sound.isPlay(userVariable.s)") + "|" + shadowOf(player).getState());

		// a looping sound starts again after its end script
		h.run("sound.loop(userVariable.s, 1)");
		h.run("sound.play(userVariable.s)");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		// With loop set to 1, the end script runs a second time, making 'ee', and the sound is
		// still playing.
		assertEquals("ee|true", h.run("userVariable.ends + '|' + sound.isPlay(userVariable.s)"));
		h.run("sound.stop(userVariable.s)");
		// The latest created player is the one checked here, since more than one may have been
		// created by now.
		assertEquals("false|END", h.run("sound.isPlay(userVariable.s)") + "|" + shadowOf(players.get(players.size() - 1)).getState());

		// shareResource gives the same player for the same file; autoPlay starts it at once
		assertEquals(h.run("userVariable.s"), h.run("sound.createSound('storage:" + path + "', 'shareResource|autoPlay', '')"));
		// autoPlay has started the shared player, which is also the one userVariable.s names.
		assertEquals("true", h.run("sound.isPlay(userVariable.s)"));
		h.run("sound.stopAll()");
		assertEquals("false", h.run("sound.isPlay(userVariable.s)"));
		// A missing embed: source gives the handle -1 instead of a player.
		assertEquals("-1", h.run("sound.createSound('embed:/none.mp3', '', '')"));
	}

	@Test
	public void mediaListsReachTheScriptAndItsCallback() throws Exception {
		MomlTestHost h = MomlTestHost.withDocument(DOC);
		String[][] rows = { { "Alps", "a.jpg" }, { "Beach", "b.jpg" } };
		// Each row gets a title, a display name and a JPEG MIME type, which is enough for the
		// store to list it as an image.
		for (String[] r : rows) {
			android.content.ContentValues v = new android.content.ContentValues();
			v.put(MediaStore.Images.Media.TITLE, r[0]);
			v.put(MediaStore.Images.Media.DISPLAY_NAME, r[1]);
			v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			h.activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		}
		String list = h.run("media.imageList('function.got')");
		// Beach, inserted second, comes first. Each SRC is matched only as an absolute path whose
		// last part starts with the display name's first letter and ends in .jpg.
		assertTrue(list, list.matches("(?s)<\\?xml[^>]*\\?><MOML><MEDIALIST><MEDIA><TITLE>Beach</TITLE><SRC>/[^<]*/b[^/<]*\\.jpg</SRC></MEDIA>"
				+ "<MEDIA><TITLE>Alps</TITLE><SRC>/[^<]*/a[^/<]*\\.jpg</SRC></MEDIA></MEDIALIST></MOML>"));
		// The callback named in imageList received the same text the call returned.
		assertEquals(list, h.run("userVariable.got"));
	}

	@Test
	public void recordersStartAndStop() throws Exception {
		MomlTestHost h = MomlTestHost.withDocument(DOC);
		String started = h.run("recorder.start");
		// The returned path ends in twelve digits and .amr.
		assertTrue(started, started.matches("/.*/\\d{12}\\.amr"));
		// mediaRecorder is private in MOMLRecorder, so it is read by reflection to reach its
		// shadow.
		Field field = MOMLRecorder.class.getDeclaredField("mediaRecorder");
		field.setAccessible(true);
		ShadowMediaRecorder recording = shadowOf((MediaRecorder) field.get(h.object("recorder")));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recording.getState());
		// The recorder writes to the returned path, takes the microphone as its source and uses
		// the AMR narrowband format.
		assertEquals(started + "|" + MediaRecorder.AudioSource.MIC + "|" + MediaRecorder.OutputFormat.AMR_NB,
				recording.getOutputPath() + "|" + recording.getAudioSource() + "|" + recording.getOutputFormat());
		assertEquals(started, h.run("recorder.stop"));
		// stop returns the same path and leaves the MediaRecorder released.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recording.getState());

		final AtomicInteger reads = new AtomicInteger();
		// Each read fills the requested range with a constant sample and reports it as fully read,
		// and the counter shows whether the capture loop is still running.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				reads.incrementAndGet();
				Arrays.fill(data, offset, offset + size, (short) 3000);
				return size;
			}
		});
		h.run("audioRecorder.play");
		assertEquals(AudioManager.STREAM_MUSIC, h.activity.getVolumeControlStream());
		// Capture reads on another thread, so the test polls every 20 ms, for up to five seconds,
		// until three reads have happened.
		long until = System.currentTimeMillis() + 5000;
		while (reads.get() < 3 && System.currentTimeMillis() < until) {
			Thread.sleep(20);
		}
		h.run("audioRecorder.stop");
		int stopped = reads.get();
		assertTrue(stopped >= 3);
		// No further reads during 200 ms after stop show that the capture loop has ended.
		Thread.sleep(200);
		assertEquals(stopped, reads.get());
	}
}
