/*
 * Drives CAMERA, VIDEO and AR controls on Robolectric's shadow camera and media player, with
 * native graphics so that drawn pixels can be read back. Each test first prepares the shadow
 * device: camera info, permission or media info. It then loads a document and works the control
 * through taps and scripts. Where a real device would call back, the test does so by hand: surface
 * callbacks, the camera's JPEG callback and the player's size listener. Assertions read drawn
 * pixels, script results and shadow state, and a few bounded loops sleep and settle until work
 * done off the test thread shows up.
 */
package org.fenmevex.moml.framework.pub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.fenmevex.moml.core.framework.CameraPreview;
import org.fenmevex.moml.framework.MomlTestHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

/** CAMERA, VIDEO and AR on Robolectric's camera and media player. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaControlsTest {
	/** The system makes the surface of the view (and sizes it). */
	static void surface(SurfaceView view, int w, int h) {
		// Reports a new surface of size w by h on the view's fake holder to every callback
		// registered on it.
		SurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		// Walks a copy of the callback list, so a callback that adds or removes callbacks while it
		// is being called does not change the list being iterated.
		for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
			c.surfaceCreated(holder);
			// Created comes before changed, the order in which the system reports a new surface;
			// the format argument is 0.
			c.surfaceChanged(holder, 0, w, h);
		}
		MomlTestHost.settle();
	}

	@Test
	public void cameraPreviewsCapturesAndSaves() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// A back-facing camera is registered at id 0 and the camera permission is granted before
		// the document loads, so the control can find and open a camera when tapped.
		ShadowCamera.addCameraInfo(0, back);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// savePath and onSavePicture tie a saved picture to function.saved, which stores the path
		// it receives in userVariable.saved for the later checks.
		MomlTestHost host = MomlTestHost.withDocument("<FUNCTION id=\"saved(path)\"><CMD cmd=\"userVariable.saved = path\"/></FUNCTION>"
				+ "<UILAYOUT><CAMERA id=\"cam\" layout=\"0,0,320,240\" savePath=\"storage:pics\" onSavePicture=\"function.saved\"/></UILAYOUT>");
		MOMLUICamera cam = (MOMLUICamera) host.find("root.cam");
		// Closed, it shows the camera image; a tap on it opens the camera, whose preview runs on the surface.
		assertEquals(0xff555555, UserActions.draw(cam).getPixel(160, 85));
		UserActions.tap(MOMLUICamera.getPlaceholderLayout(cam));
		assertEquals("true", host.run("root.cam.isOpen()"));
		CameraPreview preview = MOMLUICamera.getCameraView(cam);
		// The preview needs a surface, so the test makes one the size of the control's layout.
		surface((SurfaceView) preview.getChildAt(0), 320, 240);
		Camera camera = preview.getCamera();
		assertTrue(shadowOf(camera).isPreviewing());
		// The shutter opens over the preview.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		// Waits up to 40 times 50 ms while the centre pixel masked with 0xff888888 equals
		// 0xff000000, that is, while every colour channel is below 0x80. For example 0xff555555
		// masked gives 0xff000000 and the loop keeps waiting; it stops as soon as any channel
		// reaches 0x80 or above. The loop does not fail when it runs out.
		for (int i = 0; i < 40 && (UserActions.draw(cam).getPixel(160, 120) & 0xff888888) == 0xff000000; i++) {
			Thread.sleep(50);
			MomlTestHost.settle();
		}
		// The camera hands over the picture it took: the control shows it, and saves it when asked.
		host.run("root.cam.takePicture()");
		// A 640 by 480 picture of one colour, compressed to JPEG at quality 90.
		Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xff3366cc);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		((Camera.PictureCallback) ReflectionHelpers.getField(camera, "mJpegCallback")).onPictureTaken(jpeg.toByteArray(), camera);
		MomlTestHost.settle();
		int shown = UserActions.draw(cam).getPixel(160, 120);
		// JPEG is lossy, so blue (the low byte) must be within 8 of 0xcc and red (bits 16 to 23)
		// within 8 of 0x33. The message shows the drawn pixel in hex.
		assertTrue(Integer.toHexString(shown), Math.abs((shown & 0xff) - 0xcc) < 8 && Math.abs((shown >> 16 & 0xff) - 0x33) < 8);
		assertEquals("true", host.run("root.cam.save()"));
		assertTrue(host.run("userVariable.saved").matches("storage:pics/\\d+\\.jpg"));
		// The saved file's size equals the JPEG's byte count.
		assertEquals(Integer.toString(jpeg.size()), host.run("file.size(userVariable.saved)"));
	}

	@Test
	public void videoPlaysPausesAndShowsCaptions() throws Exception {
		String clip = new File(new File(RuntimeEnvironment.getApplication().getFilesDir(), "moml-test"), "clip.mp4").getAbsolutePath();
		// The shadow player only knows media registered for its data source; this entry gives the
		// clip a duration of 5000 ms and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(5000, 0));
		// The host gets its files from a map. The caption file holds two cues: "Hello" from 0 to 1
		// s and "World & all" from 1 to 3 s.
		MomlTestHost host = new MomlTestHost(MomlTestHost.map("applicationInfo.xml", MomlTestHost.app(""),
				"start.xml", "<MOML version=\"1.0\"><UILAYOUT><VIDEO id=\"video\" layout=\"0,0,320,240\" src=\"storage:${dir}/clip.mp4\" captionSrc=\"storage:${dir}/cap.srt\"/></UILAYOUT></MOML>",
				"cap.srt", "1\n00:00:00,000 --> 00:00:01,000\nHello\n\n2\n00:00:01,000 --> 00:00:03,000\nWorld & all\n\n"));
		MOMLUIVideo video = (MOMLUIVideo) host.find("root.video");
		// The play button shows the start image; a tap on it starts the video once its surface is made.
		View play = UserActions.first(video, LinearLayout.class).getChildAt(0);
		// The pixel is read before the tap, while the play button shows its start image.
		assertEquals(0xffe03030, UserActions.draw(video).getPixel(160, 85));
		UserActions.tap(play);
		// The tap comes before the surface is made, as it would on a device.
		surface(UserActions.first(video, SurfaceView.class), 320, 240);
		// The player reports the video's size when it has read it.
		MediaPlayer player = MOMLUIVideo.getMediaPlayer(video);
		((MediaPlayer.OnVideoSizeChangedListener) ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener")).onVideoSizeChanged(player, 320, 240);
		MomlTestHost.settle();
		// Playing has started and the play button has been hidden.
		assertEquals("true", host.run("root.video.isPlay()"));
		assertEquals(View.INVISIBLE, play.getVisibility());
		// A second and a half in, the second caption shows.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		WebView captions = UserActions.first(video, WebView.class);
		// Waits up to 20 times 50 ms for the captions view's last loaded data to include the
		// second cue, since the idle of 1500 ms falls inside that cue's 1000 to 3000 ms range.
		for (int i = 0; i < 20 && !shadowOf(captions).getLastLoadDataWithBaseURL().data.contains("World"); i++) {
			Thread.sleep(50);
			MomlTestHost.settle();
		}
		// The cue text is HTML-escaped, so & becomes &amp;, and it is wrapped in center tags.
		assertTrue(shadowOf(captions).getLastLoadDataWithBaseURL().data.contains("<center>World &amp; all</center>"));
		assertTrue(Integer.parseInt(host.run("root.video.playPosition")) >= 1500);
		host.run("root.video.pause()");
		assertEquals("false", host.run("root.video.isPlay()"));
		// Pausing shows the play button again.
		assertEquals(View.VISIBLE, play.getVisibility());
	}

	@Test
	public void arShowsTheCameraWithTheCompass() throws Exception {
		MomlTestHost host = MomlTestHost.withDocument("<UILAYOUT><AR id=\"ar\" layout=\"0,0,320,400\"/></UILAYOUT>");
		MOMLUIAR ar = (MOMLUIAR) host.find("root.ar");
		CameraView cameraView = UserActions.first(ar, CameraView.class);
		// The AR control's camera view only previews once it has a surface, here the control's
		// full 320 by 400.
		surface(cameraView, 320, 400);
		// The camera is read from the view's private field, since the test has no other handle on
		// it.
		assertTrue(shadowOf((Camera) ReflectionHelpers.getField(cameraView, "camera")).isPreviewing());
		// The compass image sits at the lower right, over the preview.
		Bitmap compass = BitmapFactory.decodeResource(ar.getResources(), ar.getResources().getIdentifier("note_mapimg", "drawable", ar.getContext().getPackageName()));
		// The colour at the centre of the compass drawable is the reference for the checks below.
		int colour = compass.getPixel(compass.getWidth() / 2, compass.getHeight() / 2);
		// The pixel at (305, 390) lies 15 pixels from the right edge and 10 from the bottom, where
		// the compass should be drawn.
		assertEquals(colour, UserActions.draw(ar).getPixel(305, 390));
		// A point well away from the corner must differ, so the compass does not cover the whole
		// control.
		assertFalse(UserActions.draw(ar).getPixel(100, 100) == colour);
	}
}
