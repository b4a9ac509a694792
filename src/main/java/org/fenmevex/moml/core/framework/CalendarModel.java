package org.fenmevex.moml.core.framework;

import android.icu.util.Calendar;
import android.icu.util.GregorianCalendar;
import android.icu.util.TimeZone;
import android.icu.util.ULocale;

/**
 * Solar to Korean lunar date converter. setDate takes a solar date (month 1..12); getField(5) and
 * getField(6) give the lunar month (1..12) and day, getField(3) the day number (Julian day), which
 * setField moves the model to.
 */
public final class CalendarModel {
	/**
	 * The ICU dangi calendar is the Korean lunisolar calendar, so fields read from it are lunar.
	 */
	private Calendar lunar = Calendar.getInstance(new ULocale("ko_KR@calendar=dangi"));

	public CalendarModel() {
	}

	public final void setDate(int year, int month, int day) {
		// GMT and clear() make the Julian day depend only on the date, not on the zone or the time
		// of day.
		GregorianCalendar solar = new GregorianCalendar(TimeZone.GMT_ZONE);
		solar.clear();
		// Calendar months are 0-based, so March (3) is set as 2.
		solar.set(year, month - 1, day);
		setField(solar.get(Calendar.JULIAN_DAY));
	}

	public final void setField(int dayNumber) {
		// Cleared so no field left from an earlier date competes with the new Julian day.
		lunar.clear();
		lunar.set(Calendar.JULIAN_DAY, dayNumber);
	}

	/** True in a leap month, whose number getField(5) gives as the month it follows. */
	public final boolean isLeapMonth() {
		return lunar.get(Calendar.IS_LEAP_MONTH) == 1;
	}

	public final int getField(int field) {
		switch (field) {
		case 3:
			return lunar.get(Calendar.JULIAN_DAY);
		case 5:
			// ICU months are 0-based; +1 gives 1..12.
			return lunar.get(Calendar.MONTH) + 1;
		case 6:
			return lunar.get(Calendar.DAY_OF_MONTH);
		default:
			throw new IllegalArgumentException("field " + field);
		}
	}
}
