/*
 * Drives a MOMLView the way a host activity does. MomlTestHost writes each application to the
 * activity's files folder and loads it from storage before the test body runs. The tests find
 * controls and objects by full id, run a document function, relay keys, deactivate the view so it
 * saves variables, pause and resume the background sound on a leave hint, check license answers
 * against the trial period, and rotate the screen. Each test builds its own host.
 */
package org.fenmevex.moml.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.object.MOMLBackgroundSoundManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadows.util.DataSource;

import android.view.KeyEvent;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;

/** What a host activity calls on its MOMLView, and a configuration change. */
@RunWith(RobolectricTestRunner.class)
public class MomlViewTest {
	/**
	 * DOC declares a two-argument function f and a container a that fills its parent, with a
	 * 10-by-10 window b inside it, so the full id of b is root.a.b.
	 */
	private static final String DOC = "<FUNCTION id=\"f(a, b)\"><CMD cmd=\"a + b\"/></FUNCTION>"
			+ "<UILAYOUT><CONTAINER id=\"a\" layout=\"0,0,parent.width,parent.height\"><WINDOW id=\"b\" layout=\"0,0,10,10\"/></CONTAINER></UILAYOUT>";

	@Test
	public void hostCallsFindAndRunThroughTheApplication() throws Exception {
		MomlTestHost h = MomlTestHost.withDocument(DOC);
		MOMLView v = h.view();
		MOMLUIObject b = v.findUIObject("root.a.b");
		assertEquals("b", b.getIdName());
		// The UI object and the view tree agree: findUIObject's frame is the same LayoutFrame
		// instance that the recursive search over the views reaches.
		assertSame(h.find("root.a.b"), b.getFrameLayout());
		assertNull(v.findUIObject("root.a.none"));
		assertEquals("root", v.getRoot().getIdName());
		// f adds its arguments, and 'x' + 2 concatenates to "x2"; runCommand takes the call
		// written inside braces and returns the function's result as a string.
		assertEquals("x2", v.getRoot().runCommand("{function.f('x', 2)}", null));
		assertSame(h.find("root"), v.getRootContainer());
		MOMLObject app = v.findBaseObject("application");
		// The application object's url function gives the start document's path. Only the ending
		// is checked, because the folder lies under the activity's files directory.
		assertTrue(String.valueOf(app.functionCall("url")).endsWith("/start.xml"));
		assertNull(v.findBaseObject("none"));
		// Nothing in DOC handles back or menu, so relayKeyEvent returns false for both and leaves
		// the key to the activity.
		assertFalse(v.relayKeyEvent(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(v.relayKeyEvent(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
	}

	@Test
	public void deactivationSavesVariablesAndLeaveHintPausesTheBackgroundSound() throws Exception {
		MomlTestHost h = MomlTestHost.withDocument(DOC);
		MOMLView v = h.view();
		h.run("saveVariable.k = 'v1'");
		// saveVariable.dat sits in the application's data path. Deleting it first makes the exists
		// check prove that onActivate(false) itself wrote the file, not an earlier save.
		File saved = new File(h.view().getRootContainer().getMomlContext().getApplicationInfo().getDataPath(), "saveVariable.dat");
		saved.delete();
		v.onActivate(false);
		assertTrue(saved.exists());

		MOMLBackgroundSoundManager sound = v.getRootContainer().getMomlContext().getMomlViewInternal().getBackgroundSound();
		// ShadowMediaPlayer is given media info for the "bgm" source (60000 ms long, no
		// preparation delay), so setDataSource, prepare and start have a known medium to play.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("bgm"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		sound.setDataSource("bgm");
		sound.prepare();
		sound.start();
		// A true hint pauses the playing sound and a false one resumes it, so the pair checks both
		// directions.
		v.userLeaveHint(true);
		assertFalse(sound.isPlaying());
		v.userLeaveHint(false);
		assertTrue(sound.isPlaying());
	}

	@Test
	public void checkLicenseFailsForAnyKeyAndGivesTrialOnlyInsideTheTrialPeriod() throws Exception {
		MOMLView v = MomlTestHost.withDocument(DOC).view();
		// The second argument is the trial length. Both 0 and 30 already fall outside the period
		// here, while Integer.MAX_VALUE still covers it and gives "trial".
		assertEquals("fail", v.checkLicense("com.fennonia.mobile", 0));
		assertEquals("fail", v.checkLicense("org.fenmevex.moml.framework.dev", 30));
		assertEquals("trial", v.checkLicense("org.fenmevex.moml.framework.dev", Integer.MAX_VALUE));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void configurationChangeRelaysOutThroughTheOrientationEffect() throws Exception {
		// The portrait layout has only b, full width. The landscape layout moves b to top 50 with
		// width 100 and adds c, whose onCreate sets a user variable, so c is absent until the
		// orientation changes.
		MomlTestHost h = new MomlTestHost(MomlTestHost.map(
				"applicationInfo.xml", MomlTestHost.app("<ORIENTATION effect=\"rotate\"/>"),
				"start.xml", "<MOML version=\"1.0\">"
						+ "<UILAYOUT portrait=\"fixed,fixed\"><WINDOW id=\"b\" layout=\"0,0,parent.width,40\"/></UILAYOUT>"
						+ "<UILAYOUT landscape=\"fixed,fixed\"><WINDOW id=\"b\" layout=\"0,50,100,40\"/>"
						+ "<WINDOW id=\"c\" layout=\"0,0,parent.width,40\" onCreate=\"userVariable.c = 'made'\"/></UILAYOUT></MOML>"));
		MOMLView v = h.view();
		assertNull(h.find("root.c"));
		// The "+land" qualifier switches the resource configuration. Dispatching it to the view
		// starts the rotate effect named by ORIENTATION, which shows up as an AnimationSet on the
		// root container whose first animation is a RotateAnimation.
		RuntimeEnvironment.setQualifiers("+land");
		v.dispatchConfigurationChanged(v.getResources().getConfiguration());
		AnimationSet rotation = (AnimationSet) v.getRootContainer().getAnimation();
		assertTrue(rotation.getAnimations().get(0) instanceof RotateAnimation);

		((ShadowViewRootImpl) Shadow.extract(v.getViewRootImpl())).callDispatchResized();
		// Once the resize has been delivered and the looper has run, the effect is cleared. The
		// landscape layout is then built: root matches the wider view, c exists and has run its
		// onCreate, and b takes top 50 and width 100.
		MomlTestHost.settle();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertNull(v.getRootContainer().getAnimation());
		assertEquals(v.getWidth(), h.find("root").getWidth());
		assertTrue(v.getWidth() > v.getHeight());
		assertEquals(v.getWidth(), h.find("root.c").getWidth());
		assertEquals("made", h.run("userVariable.c"));
		assertEquals(50, h.find("root.b").getTop());
		assertEquals(100, h.find("root.b").getWidth());
	}
}
