package org.fenmevex.moml.framework.pub.ui;

import static org.fenmevex.moml.framework.pub.datasource.DataSourceTest.esc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.fenmevex.moml.framework.MomlTestHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** GALLERY, FRAMEANIMATION, FLIPIMAGE, ACCELHOLEIN, RUBVIEW and PAINT, used the way a user uses them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageControlsTest {
	/**
	 * RGB values without alpha, compared against pixel(), which drops alpha.
	 */
	static final int RED = ImageDocuments.RED, GREEN = ImageDocuments.GREEN, BLUE = ImageDocuments.BLUE;

	/**
	 * Three images, g0 to g2. scaleType="fill" makes each image cover the whole gallery, so any
	 * middle pixel shows its colour.
	 */
	static final String IMAGES = " imagePath=\"@src\" dataList=\"/l/p\" scaleType=\"fill\" dataSource=\""
			+ esc("<l><p src=\"g0.png\"/><p src=\"g1.png\"/><p src=\"g2.png\"/></l>") + "\"";

	static int pixel(View v, int x, int y) {
		// Masking drops alpha, so the result compares directly with the 0xRRGGBB constants.
		return UserActions.draw(v).getPixel(x, y) & 0xffffff;
	}

	@Test
	public void galleryShowsItsImagesWithDotsOrThumbnails() throws Exception {
		ImageDocuments.png("g0.png", RED, 40, 40);
		ImageDocuments.png("g1.png", GREEN, 40, 40);
		ImageDocuments.png("g2.png", BLUE, 40, 40);
		MomlTestHost host = ImageDocuments.load("<GALLERY id=\"g\" layout=\"0,0,320,240\" previewStyle=\"dot\" onChange=\"userVariable.changed = root.g.index\"" + IMAGES + "/>"
				+ "<GALLERY id=\"t\" layout=\"0,240,320,160\" previewStyle=\"thumbnail\"" + IMAGES + "/>");
		MOMLUIGallery g = (MOMLUIGallery) host.find("root.g");
		// The first image shows, its dot (of three, along the bottom) marked.
		assertEquals(RED, pixel(g, 160, 100));
		// Three dots 12 pixels apart near the bottom of the 240-high gallery. The marked one sits
		// at 148 for index 0.
		assertEquals("cd1039 ffffff ffffff", Integer.toHexString(pixel(g, 148, 228)) + " " + Integer.toHexString(pixel(g, 160, 228)) + " " + Integer.toHexString(pixel(g, 172, 228)));
		// A swipe to the left brings the next one.
		UserActions.drag(g, 250, 100, 60, 100);
		assertEquals("1", host.run("userVariable.changed"));
		assertEquals(GREEN, pixel(g, 160, 100));
		assertEquals("ffffff cd1039", Integer.toHexString(pixel(g, 148, 228)) + " " + Integer.toHexString(pixel(g, 160, 228)));
		// The other gallery shows its images as thumbnails along the bottom; a tapped one opens.
		MOMLUIGallery t = (MOMLUIGallery) host.find("root.t");
		// Thumbnails are 64 wide, so the third one is centred at 2 * 64 + 32 = 160.
		assertEquals(BLUE, pixel(t, 2 * 64 + 32, 140));
		UserActions.tap(t, 2 * 64 + 32, 140);
		// One second lets the change to the tapped image finish.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("2", host.run("root.t.index"));
		assertEquals(BLUE, pixel(t, 160, 40));
		// The tapped image stays however long frames go on; so does the next one tapped.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(BLUE, pixel(t, 160, 40));
		// A second draw shows the same colour, so the picture does not change from frame to frame.
		assertEquals(BLUE, pixel(t, 160, 40));
		UserActions.tap(t, 32, 140);
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals("0", host.run("root.t.index"));
		assertEquals(RED, pixel(t, 160, 40));
		assertEquals(RED, pixel(t, 160, 40));
	}

	/** The colour shown at the middle of the view, every 100 ms for n times. */
	static String frames(View v, int n) {
		String shown = "";
		for (int i = 0; i < n; i++) {
			shown += " " + Integer.toHexString(pixel(v, v.getWidth() / 2, v.getHeight() / 2));
			// Readings are 100 ms apart, which matches duration="100" of the first animation.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			MomlTestHost.settle();
		}
		return shown.trim();
	}

	@Test
	public void frameAnimationPlaysItsFrames() throws Exception {
		ImageDocuments.png("f0.png", RED, 20, 20);
		ImageDocuments.png("f1.png", GREEN, 20, 20);
		ImageDocuments.png("f2.png", BLUE, 20, 20);
		MomlTestHost host = ImageDocuments.load("<FRAMEANIMATION id=\"anim\" layout=\"0,0,100,100\" src=\"f%d.png\" first=\"0\" last=\"2\" duration=\"100\"/>"
				+ "<FRAMEANIMATION id=\"items\" layout=\"0,100,100,100\" repeat=\"true\" autoStart=\"false\"><ITEM src=\"f2.png\" duration=\"300\"/><ITEM src=\"f0.png\"/></FRAMEANIMATION>");
		String r = Integer.toHexString(RED), g = Integer.toHexString(GREEN), b = Integer.toHexString(BLUE);
		// Played once, 100 ms a frame: the last frame stays.
		assertEquals(r + " " + g + " " + b + " " + b, frames(host.find("root.anim"), 4));
		// Not started, the ITEM frames show their first; started, they repeat, each for its own duration.
		assertEquals(b, frames(host.find("root.items"), 1));
		host.run("root.items.start()");
		// At 100 ms a reading, the 300 ms of f2 span three readings between the reds of f0.
		assertEquals(r + " " + b + " " + b + " " + b + " " + r, frames(host.find("root.items"), 5));
		host.run("root.items.stop()");
		// Once stopped, it is back on its first frame, f2.
		assertEquals(b + " " + b, frames(host.find("root.items"), 2));
	}

	@Test
	public void flipImageTurnsFromFrontToBack() throws Exception {
		ImageDocuments.png("front.png", RED, 20, 20);
		ImageDocuments.png("back.png", GREEN, 20, 20);
		MomlTestHost host = ImageDocuments.load("<FLIPIMAGE id=\"flip\" layout=\"100,100,100,100\" frontImg=\"front.png\" backImg=\"back.png\" duration=\"150\" onClick=\"root.flip.applyRotation()\"/>");
		View flip = host.find("root.flip");
		assertEquals(RED, pixel(flip, 50, 50));
		// Frames come one at a time: the front turns away while the front still shows, then the back turns in.
		ShadowChoreographer.setPaused(true);
		UserActions.tap(flip);
		// 30 ms into the 150 ms turn, the front is still turning away.
		ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS);
		assertTrue(flip.getAnimation() instanceof MOMLUIFlipAnimation);
		assertEquals(RED, pixel(flip, 50, 50));
		assertEquals(GREEN, turn(flip, GREEN));
		// Turned again, the front shows.
		UserActions.tap(flip);
		assertEquals(RED, turn(flip, RED));
	}

	/** Lets the flip's turn run (frame by frame) until the colour shows and the turn has ended. */
	static int turn(View flip, int colour) {
		// At most 60 steps of 30 ms, 1.8 s, well past the 150 ms duration.
		for (int i = 0; i < 60 && (pixel(flip, 50, 50) != colour || flip.getAnimation() != null); i++) {
			ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS);
		}
		// -1 means the turn had not ended within the limit.
		return flip.getAnimation() == null ? pixel(flip, 50, 50) : -1;
	}

	@Test
	public void holeInMovesItsObjectWithTheTiltAndRunsTheActions() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		ImageDocuments.png("ball.png", BLUE, 20, 20);
		ImageDocuments.png("hole.png", 0x222222, 20, 20);
		ImageDocuments.png("goal.png", GREEN, 20, 20);
		MomlTestHost host = ImageDocuments.load("<ACCELHOLEIN id=\"game\" layout=\"0,0,200,200\" onGoalIn=\"userVariable.result = 'goal'\">"
				+ "<OBJECT layout=\"45,45,10,10\" defaultImg=\"ball.png\"/><HOLE layout=\"80,45,15,10\" defaultImg=\"hole.png\" onHoleIn=\"userVariable.result = 'hole'\"/>"
				+ "<GOAL layout=\"5,45,15,10\" defaultImg=\"goal.png\"/></ACCELHOLEIN><ACCELHOLEIN id=\"plain\" layout=\"0,200,100,100\"/>");
		View game = host.find("root.game");
		// Tilted to the right the ball rolls left, 5% of the width a reading, into the goal.
		tilt(sensors, accelerometer, 9.8f, 3);
		assertEquals(BLUE, pixel(game, 70, 100));
		// After three readings the ball is not yet in the goal, so no action has run.
		assertEquals("", host.run("userVariable.result"));
		// A game without OBJECT rolls its own red ball (from the top left corner).
		assertEquals(0xff0000, pixel(host.find("root.plain"), 5, 5));
		tilt(sensors, accelerometer, 9.8f, 4);
		// Three plus four readings bring the ball into the goal.
		assertEquals("goal", host.run("userVariable.result"));
		assertEquals(GREEN, pixel(game, 12, 92));
		// Started again, the ball is back in the middle; tilted to the left it falls into the hole.
		host.run("root.game.start()");
		// Six readings the other way roll the ball from the middle into the hole.
		tilt(sensors, accelerometer, -9.8f, 6);
		assertEquals("hole", host.run("userVariable.result"));
	}

	static void tilt(SensorManager sensors, Sensor accelerometer, float x, int readings) {
		for (int i = 0; i < readings; i++) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setTimestamp(i).setValues(new float[] { x, 0, 0 }).build());
		}
		// Settled once after all the readings, not after each one.
		MomlTestHost.settle();
	}

	@Test
	public void rubViewRevealsWhatIsRubbed() throws Exception {
		ImageDocuments.png("cover.png", 0x888888, 20, 20);
		// Each event appends to the log, so the order of the events shows in the result.
		String log = "userVariable.log = userVariable.log + ";
		MomlTestHost host = ImageDocuments.load("<WINDOW id=\"prize\" layout=\"0,0,200,200\" defaultImg=\"#22aa44\"/>"
				+ "<RUBVIEW id=\"rub\" layout=\"0,0,200,200\" onTouchUp=\"" + log + "'up'\">"
				+ "<RUBAREA layout=\"25,25,50,50\" defaultImg=\"storage:${dir}/cover.png\" duration=\"200\" onTouchIn=\"" + log + "'in '\""
				+ " onRub=\"" + log + "'rubbed '; root.rub.visible = 'false'\" onTouchOut=\"" + log + "'out'\"/></RUBVIEW>");
		View rub = host.find("root.rub"), screen = host.view();
		assertEquals(0x888888, pixel(screen, 100, 100));
		// A finger outside the area only shows the hand (the default red one) under it.
		finger(rub, MotionEvent.ACTION_DOWN, 20, 20);
		MomlTestHost.settle();
		// The hand's colour at the finger, which is outside the area.
		assertEquals(0xff0000, pixel(screen, 20, 20));
		finger(rub, MotionEvent.ACTION_UP, 20, 20);
		assertEquals("up", host.run("userVariable.log"));
		// Rubbed for a fifth of a second, the area runs its action, which uncovers the prize.
		host.run("userVariable.log = ''");
		finger(rub, MotionEvent.ACTION_DOWN, 90, 100);
		// Twelve moves 40 ms apart, about 480 ms, rubbing between x 90 and 110. That is well past
		// the area's 200 ms.
		for (int i = 0; i < 12; i++) {
			Thread.sleep(40);
			finger(rub, MotionEvent.ACTION_MOVE, 90 + i % 2 * 20, 100);
		}
		finger(rub, MotionEvent.ACTION_UP, 90, 100);
		MomlTestHost.settle();
		// No "up" is logged, since the action hid the RUBVIEW before the lift.
		assertEquals("in rubbed ", host.run("userVariable.log"));
		assertEquals(GREEN, pixel(screen, 100, 100));
	}

	static void finger(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// The down time equals the event time; meta state is 0.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		// The event goes back to MotionEvent's pool once dispatched.
		e.recycle();
	}

	@Test
	public void paintDrawsWithTheFingerAndSavesThePicture() throws Exception {
		MomlTestHost host = MomlTestHost.withDocument("<UILAYOUT><PAINT id=\"paint\" layout=\"0,0,200,200\" color=\"#2244cc\" thickness=\"10\"/></UILAYOUT>");
		View paint = host.find("root.paint");
		UserActions.drag(paint, 20, 100, 180, 100);
		assertEquals(BLUE, pixel(paint, 100, 100));
		// A rectangle in red, drawn corner to corner.
		host.run("root.paint.color = '#dd2222'");
		host.run("root.paint.rectangle()");
		UserActions.drag(paint, 40, 40, 160, 160);
		// The rectangle is only drawn as an outline. Its edge at (40,80) is red, the earlier blue
		// stroke stays, and (100,60) inside it is untouched (0).
		assertEquals(Integer.toHexString(RED) + " " + Integer.toHexString(BLUE) + " 0", Integer.toHexString(pixel(paint, 40, 80)) + " " + Integer.toHexString(pixel(paint, 100, 100)) + " " + pixel(paint, 100, 60));
		// Saved, the picture is a PNG in the application's storage.
		String saved = host.run("root.paint.save()");
		Bitmap file = BitmapFactory.decodeStream(new java.io.FileInputStream(saved));
		// The file name is twelve digits plus .png.
		assertTrue(saved, saved.matches(".*/Storage/\\d{12}\\.png"));
		// Pixels in the saved file are fully opaque.
		assertEquals(0xff000000 | BLUE, file.getPixel(100, 100));
		assertEquals(0xff000000 | RED, file.getPixel(40, 80));
	}
}
