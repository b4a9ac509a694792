package org.fenmevex.moml.core.framework;

import java.util.Calendar;

/**
 * State of a calendar control: the shown month and selected day (month 1..12), and the cell
 * layout of the month grid.
 */
public final class CalendarInfo {
	public Calendar calendar;
	public int year;
	/**
	 * Month is 1-based (1..12), unlike java.util.Calendar.MONTH, which is 0-based.
	 */
	public int month;
	public int day;
	public int dayOfWeek;
	public int monthEnd;
	public int lastDayOfMonth;
	public int lastDayOfNextMonth;
	public int totalCells;
	public int lineCount;

	public CalendarInfo() {
	}
}
