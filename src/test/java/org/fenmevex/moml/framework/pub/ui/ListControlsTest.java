/*
 * Builds documents holding LIST, LIST2 or GROUPLIST controls through MomlTestHost, bound to the
 * shared three-row DATA and a one-EDIT row template CELL. It then drives them with touches or
 * scripts and checks row texts, script variables, row counts and child view counts. The touch
 * helper feeds one gesture straight into a view and then settles the host, so each assertion sees
 * the interface after queued work has run. The web view pull-to-refresh test reuses the same
 * helper.
 */
package org.fenmevex.moml.framework.pub.ui;

import static org.fenmevex.moml.framework.pub.datasource.DataSourceTest.esc;
import static org.fenmevex.moml.framework.pub.datasource.DataSourceTest.texts;
import static org.junit.Assert.assertEquals;

import java.util.concurrent.TimeUnit;

import org.fenmevex.moml.framework.MomlTestHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/** LIST, LIST2 and GROUPLIST over data sources, touched the way a user touches them. */
@RunWith(RobolectricTestRunner.class)
public class ListControlsTest {
	/**
	 * Three p rows; only the first carries kind="head", which the LIST2 test uses to pick a
	 * different row layout. The text goes through esc before it is placed inside a dataSource
	 * attribute.
	 */
	static final String DATA = esc("<l><p kind=\"head\"><name>a</name></p><p><name>b</name></p><p><name>c</name></p></l>");
	/**
	 * The %s is a prefix placed before the row's name, so String.format(CELL, "row ") shows "row
	 * b" for the second row. Each row holds one 100 by 40 EDIT at its top left, which leaves x of
	 * 100 and beyond free for touches that should reach the list itself.
	 */
	static final String CELL = "<EDIT id=\"cell\" layout=\"0,0,100,40\" text=\"%s{xpath.evaluate('name')}\"/>";

	/**
	 * Sends one gesture at a fixed x, with one event per y value, all sharing the down time t and
	 * spaced 20 ms apart. The first event is DOWN, the last is UP and any in between are MOVE, so
	 * two values give a tap and five give a drag. A single value sends only DOWN. Coordinates are
	 * in v's own space because the events go to v and not through the window.
	 */
	static void touch(View v, float x, float... ys) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, x, ys[i], 0);
			v.dispatchTouchEvent(e);
			// obtain takes events from a shared pool, so each one is handed back once it has been
			// dispatched.
			e.recycle();
		}
		// Lets work posted by the gesture run before the caller asserts.
		MomlTestHost.settle();
	}

	@Test
	public void rowTapRunsItsEventWithTheRowIndex() throws Exception {
		MomlTestHost host = MomlTestHost.withDocument("<UILAYOUT><LIST id=\"list\" layout=\"0,0,parent.width,200\" dataSource=\"" + DATA + "\" dataList=\"/l/p\">"
				+ "<ITEM onClick=\"userVariable.tapped = xpath.position + ':' + xpath.xmlData('name')\">" + String.format(CELL, "") + "</ITEM></LIST></UILAYOUT>");
		MOMLUIList list = (MOMLUIList) host.find("root.list");
		// The second row; adding 20 to its top lands in the middle of its 40-pixel-high cell.
		View row = list.listView.getChildAt(1);
		// Beside the row's EDIT, which would take the touch itself.
		touch(list.listView, 250, row.getTop() + 20, row.getTop() + 20);
		// Row b is the second row and reports position 1, so xpath.position here counts from zero.
		assertEquals("1:<name>b</name>", host.run("userVariable.tapped"));
	}

	@Test
	public void list2BuildsEachRowFromItsListLayout() throws Exception {
		// The first LISTLAYOUT whose condition holds for the row wins; the one without a condition is the fallback.
		MomlTestHost host = MomlTestHost.withDocument("<UILAYOUT><LIST2 id=\"list\" layout=\"0,0,parent.width,200\" dataSource=\"" + DATA + "\" dataList=\"/l/p\""
				+ " onDataSourceChanged=\"userVariable.changed = userVariable.changed + '[' + root.list.dataSourceCount + ']'\">"
				+ "<LISTLAYOUT>" + String.format(CELL, "row ") + "</LISTLAYOUT>"
				+ "<LISTLAYOUT condition=\"{xpath.evaluate('@kind') == 'head'}\">" + String.format(CELL, "head ") + "</LISTLAYOUT></LIST2></UILAYOUT>");
		MOMLUIList2 list = (MOMLUIList2) host.find("root.list");
		// Row a has kind="head", so it takes the conditional layout even though that layout comes
		// second in the markup; b and c match no condition and use the unconditioned one.
		assertEquals("[head a, row b, row c]", texts(list).toString());
		// A new data source rebuilds the rows.
		host.run("root.list.dataSource = '<l><p kind=\"head\"><name>z</name></p></l>'");
		assertEquals("[head z]", texts(list).toString());
		// The change event runs once on the first load with 3 rows and once after the replacement
		// with 1 row, giving "[3][1]".
		assertEquals("[3][1]", host.run("userVariable.changed"));
	}

	@Test
	public void newDataSourceRefreshesListRows() throws Exception {
		MomlTestHost host = MomlTestHost.withDocument("<UILAYOUT><LIST id=\"list\" layout=\"0,0,parent.width,200\" dataSource=\"" + DATA + "\" dataList=\"/l/p\">"
				+ "<ITEM>" + String.format(CELL, "") + "</ITEM></LIST></UILAYOUT>");
		MOMLUIList list = (MOMLUIList) host.find("root.list");
		assertEquals("[a, b, c]", texts(list).toString());
		host.run("root.list.dataSource = '<l><p><name>x</name></p><p><name>y</name></p></l>'");
		assertEquals("[x, y]", texts(list).toString());
		// The count follows the new data source, which has two p elements.
		assertEquals("2", host.run("root.list.dataSourceCount"));
	}

	@Test
	public void pullingAListDownRunsItsRefreshEvent() throws Exception {
		// Two lists are stacked, one from y 0 to 200 and the other from 200 to 400. Each has swipe
		// refresh enabled and appends its own name when refreshed, so the result shows which
		// refresh events ran and in what order.
		MomlTestHost host = MomlTestHost.withDocument("<UILAYOUT>"
				+ "<LIST id=\"list\" layout=\"0,0,parent.width,200\" canSwipeRefresh=\"enabled\" onRefresh=\"userVariable.refreshed = userVariable.refreshed + 'list'\" dataSource=\"" + DATA + "\" dataList=\"/l/p\">"
				+ "<ITEM>" + String.format(CELL, "") + "</ITEM></LIST>"
				+ "<LIST2 id=\"list2\" layout=\"0,200,parent.width,200\" canSwipeRefresh=\"enabled\" onRefresh=\"userVariable.refreshed = userVariable.refreshed + 'list2'\" dataSource=\"" + DATA + "\" dataList=\"/l/p\">"
				+ "<LISTLAYOUT>" + String.format(CELL, "") + "</LISTLAYOUT></LIST2></UILAYOUT>");
		// Beside the rows' EDITs, so the list itself takes the touch and asks its parent not to intercept.
		touch((View) ((MOMLUIList) host.find("root.list")).listView.getParent(), 250, 5, 40, 120, 160, 160);
		// The y values are in the parent's own space: 5 down to 160, with the last MOVE and the UP
		// at the same point.
		touch((View) ((MOMLUIList2) host.find("root.list2")).listView.getParent(), 250, 5, 40, 120, 160, 160);
		// Lets delayed work posted after the pull run before the log is read; "listlist2" also
		// shows the first list refreshed before the second.
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		assertEquals("listlist2", host.run("userVariable.refreshed"));
	}

	@Test
	public void groupListShowsItsGroups() throws Exception {
		MomlTestHost host = MomlTestHost.withDocument("<UILAYOUT><GROUPLIST id=\"groups\" layout=\"0,0,parent.width,200\" dataList=\"/groups/group\""
				+ " dataSource=\"{xmlProcessing.groupByOrder('p', 'name', 0, '" + esc("<l><p><name>a</name></p><p><name>b</name></p><p><name>a</name></p></l>") + "')}\">"
				+ "<ITEM>" + String.format(CELL, "") + "</ITEM></GROUPLIST></UILAYOUT>");
		MOMLUIGroupList list = (MOMLUIGroupList) host.find("root.groups");
		// Grouping the names a, b, a by order yields two groups, because both a rows fall into
		// one.
		assertEquals("2", host.run("root.groups.dataSourceCount"));
		// One child view for each of the two groups.
		assertEquals(2, list.listView.getChildCount());
	}
}
