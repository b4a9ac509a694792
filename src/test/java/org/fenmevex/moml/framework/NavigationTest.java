/*
 * Checks a navigation container whose selected item is list. The item detail is nested under list
 * and home is a sibling of list, and every item loads page.xml with window w. load builds the
 * host, idle lets loading and transitions finish, and back sends the back key to the activity. The
 * container's onFinishTransition appends "/" plus caller.id to a user variable, which records each
 * finished transition.
 */
package org.fenmevex.moml.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.fenmevex.moml.framework.pub.ui.MOMLUINavigationWindow;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.view.KeyEvent;
import android.view.View;

/** NAVIGATIONCONTAINER: the selected VIEWITEM, moving between items, and the back key. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
	private static MomlTestHost load() throws Exception {
		return new MomlTestHost(MomlTestHost.map(
				"applicationInfo.xml", MomlTestHost.app(""),
				"start.xml", "<MOML version=\"1.0\"><UILAYOUT>"
						+ "<NAVIGATIONCONTAINER id=\"nav\" layout=\"0,0,parent.width,parent.height\" selectedItem=\"list\""
						+ " onFinishTransition=\"userVariable.shown = userVariable.shown + '/' + caller.id\">"
						+ "<VIEWITEM id=\"home\" src=\"page.xml\"/>"
						+ "<VIEWITEM id=\"list\" src=\"page.xml\"><VIEWITEM id=\"detail\" src=\"page.xml\" transitionInEffect=\"slide\"/></VIEWITEM>"
						+ "</NAVIGATIONCONTAINER></UILAYOUT></MOML>",
				"page.xml", "<MOML version=\"1.0\"><UILAYOUT><WINDOW id=\"w\" layout=\"0,0,10,10\"/></UILAYOUT></MOML>"));
	}

	/**
	 * Settles first, then advances the main looper by two seconds so that delayed transition steps
	 * fire, then settles again for any work those steps posted.
	 */
	private static void idle() {
		MomlTestHost.settle();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		MomlTestHost.settle();
	}

	private static boolean back(MomlTestHost h) {
		return h.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void showsTheSelectedItemAndMovesToAnotherWithItsTransition() throws Exception {
		MomlTestHost h = load();
		// Only the selected item is created at load: list's page exists, while home has no frame
		// yet.
		assertNotNull(h.find("root.nav.list.w"));
		assertNull(h.find("root.nav.home"));
		MOMLUINavigationWindow nav = (MOMLUINavigationWindow) h.find("root.nav");
		nav.setSelectViewItem("detail");
		idle();
		// After the move, detail shows and list stays in the tree but turns invisible.
		assertEquals(View.VISIBLE, h.find("root.nav.detail").getVisibility());
		assertEquals(View.INVISIBLE, h.find("root.nav.list").getVisibility());
		// a script moves the same way
		h.view().getRoot().runCommand("action:go('root.nav', 'home')", null);
		idle();
		assertEquals(View.VISIBLE, h.find("root.nav.home").getVisibility());
		// Three finished transitions (the initial selection, then detail, then home) each append
		// "/nav", because caller is the container. The value starts from the empty value that an
		// unset variable gives.
		assertEquals("/nav/nav/nav", h.run("userVariable.shown"));
	}

	@Test
	public void backKeyGoesBackThroughTheHistoryBeforeTheActivity() throws Exception {
		MomlTestHost h = load();
		((MOMLUINavigationWindow) h.find("root.nav")).setSelectViewItem("detail");
		idle();
		// While history remains, the navigation consumes back and returns to list, and no dialog
		// appears.
		assertTrue(back(h));
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(View.VISIBLE, h.find("root.nav.list").getVisibility());
		// the detail page is released once left
		assertNull(h.find("root.nav.detail"));
		// nothing left to go back to: the activity gets the key and asks to quit
		assertTrue(back(h));
		// With the history empty, the key reaches the activity, which shows a quit dialog. The
		// view itself then has nothing to take, so relayKeyEvent returns false.
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(h.view().relayKeyEvent(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}
}
