package org.fenmevex.moml.framework.pub.ui;

import static org.fenmevex.moml.framework.pub.datasource.DataSourceTest.esc;
import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.fenmevex.moml.framework.MomlTestHost;
import org.fenmevex.moml.framework.ui.calendar.MOMLCalendarItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

/** CALENDAR: a month with its holidays, marks and today, moved and tapped the way a user does. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
	/**
	 * The cell as shown: "day|note", * for a red day (Sunday or day off) and a letter per icon shown
	 * (t today, s selected, p planned).
	 */
	static String cell(MOMLUICalendar cal, int position) {
		// In a cell's background, children 0 to 2 are the today, selected and planned icons, child
		// 3 is the day and child 4 holds the note.
		ViewGroup back = (ViewGroup) ((MOMLCalendarItem) UserActions.first(cal, GridView.class).getAdapter().getItem(position)).getChildAt(0);
		TextView day = (TextView) back.getChildAt(3);
		String s = day.getText() + "|" + ((TextView) ((ViewGroup) back.getChildAt(4)).getChildAt(0)).getText();
		// Only this exact colour counts as a red day.
		s += day.getCurrentTextColor() == 0xffe66060 ? "*" : "";
		String[] icons = { "t", "s", "p" };
		for (int i = 0; i < 3; i++) {
			s += ((ImageView) back.getChildAt(i)).getDrawable() != null ? icons[i] : "";
		}
		return s;
	}

	static String cells(MOMLUICalendar cal, int... positions) {
		String s = "";
		for (int p : positions) {
			s += " " + cell(cal, p);
		}
		// The trim drops the leading space; no positions give "".
		return s.trim();
	}

	@Test
	public void calendarShowsAMonthMovesAndReportsATappedDay() throws Exception {
		MomlTestHost host = MomlTestHost.withDocument("<UILAYOUT><CALENDAR id=\"cal\" layout=\"0,0,320,auto\" year=\"2020\" month=\"4\" day=\"10\""
				+ " listDate=\"@d\" dataList=\"/l/p\" dataSource=\"" + esc("<l><p d=\"20200415\"/><p d=\"20200505\"/></l>") + "\""
				+ " onChange=\"userVariable.day = root.cal.year + '-' + root.cal.month + '-' + root.cal.day\"/>"
				+ "<CALENDAR id=\"now\" layout=\"0,300,320,auto\"/></UILAYOUT>");
		// Positions count from the grid's first cell. With three March days leading, April's day d
		// sits at d + 2: the 5th at 7, the 30th at 32 and 1 May at 33.
		MOMLUICalendar cal = (MOMLUICalendar) host.find("root.cal");
		// April 2020 starts on a Wednesday: March's last days lead; the 10th is selected, the 15th
		// planned, lunar 3/15 and 4/1 are noted, and Buddha's birthday (lunar 4/8) is a day off.
		assertEquals("29| 31| 1| 5|* 7|3.15 10|s 15|p 23|4.1 30|석가탄신일* 1|", cells(cal, 0, 2, 3, 7, 9, 12, 17, 25, 32, 33));
		// Today is marked in the calendar that opens on this month.
		Calendar today = Calendar.getInstance();
		// This is the weekday of the 1st, 0 for Sunday, and it can be negative. For example,
		// Wednesday (4) the 10th gives 4 - 2 - 1 = 1, a Monday, and Sunday (1) the 3rd gives -2.
		int firstDay = today.get(Calendar.DAY_OF_WEEK) - (today.get(Calendar.DAY_OF_MONTH) - 1) % 7 - 1;
		// Adding 7 before the modulo turns -2 into 5 (a Friday); the day then sits at that offset
		// + day - 1.
		String todayCell = cell((MOMLUICalendar) host.find("root.now"), (firstDay + 7) % 7 + today.get(Calendar.DAY_OF_MONTH) - 1);
		assertEquals(today.get(Calendar.DAY_OF_MONTH) + "|", todayCell.substring(0, todayCell.indexOf('|') + 1));
		assertEquals('t', todayCell.charAt(todayCell.length() - 1));

		// The next-month arrow shows May, with Children's Day and its mark.
		UserActions.tap(((ViewGroup) UserActions.first(cal, Button.class).getParent()).getChildAt(2));
		assertEquals("2020-5", host.run("root.cal.year + '-' + root.cal.month"));
		// May 2020 starts on a Friday, so day d sits at d + 4: the 1st at 5 and the 5th at 9.
		assertEquals("1| 5|어린이날*p", cells(cal, 5, 9));
		// A tapped day is selected and reported.
		GridView grid = UserActions.first(cal, GridView.class);
		// Child 10 is 6 May (10 - 4).
		View sixth = grid.getChildAt(10);
		// Coordinates are in the grid's own space, 5 pixels inside the cell's corner.
		UserActions.tap(grid, sixth.getLeft() + 5, sixth.getTop() + 5);
		// This runs main-looper work posted up to a second ahead, before the report is read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("2020-5-6", host.run("userVariable.day"));
		assertEquals("6|s", cell(cal, 10));
		// A swipe to the right goes back a month.
		UserActions.drag(cal, 50, 150, 200, 152);
		assertEquals("2020-4", host.run("root.cal.year + '-' + root.cal.month"));
	}

	@Test
	public void lunarHolidaysFollowTheKoreanLunarCalendar() throws Exception {
		MomlTestHost host = MomlTestHost.withDocument("<UILAYOUT><CALENDAR id=\"cal\" layout=\"0,0,320,auto\"/></UILAYOUT>");
		MOMLUICalendar cal = (MOMLUICalendar) host.find("root.cal");
		// In 2020 a leap fourth month follows the fourth: its 8th (May 30) is no holiday.
		host.run("root.cal.moveDate(2020, 5, 1)");
		// May 2020 starts on a Friday, so position 27 is the 23rd and 34 is the 30th.
		assertEquals("23|4.1 30|", cells(cal, 27, 34));
		// The lunar new year of 2021 falls on the 12th of February, after a 30-day twelfth month ...
		host.run("root.cal.moveDate(2021, 2, 1)");
		// February 2021 starts on a Monday, so here the position equals the day.
		assertEquals("10| 11|* 12|설날1.1* 13|* 14|*", cells(cal, 10, 11, 12, 13, 14));
		// ... and that of 2022 on the 1st of February, after a 29-day one: its eve is the 31st.
		host.run("root.cal.moveDate(2022, 1, 1)");
		// January 2022 starts on a Saturday (offset 6), so positions 34 to 36 are the 29th to the
		// 31st.
		assertEquals("29| 30|* 31|*", cells(cal, 34, 35, 36));
	}
}
