package org.fenmevex.moml.core.framework;

/**
 * One entry of HolidayTable: label, month and day, the calendar they follow (1 solar, 2 lunar) and
 * whether the day is a day off.
 */
public final class Holiday {
	private String label;
	private int month;
	private int day;
	/**
	 * 1 means solar and 2 lunar. holiday is separate, so a labelled day need not be a day off.
	 */
	private int type;
	private boolean holiday;

	public Holiday(String label, int month, int day, int type, boolean holiday) {
		this.label = label;
		this.month = month;
		this.day = day;
		this.type = type;
		this.holiday = holiday;
	}

	public final String getLabel() {
		return this.label;
	}

	public final int getMonth() {
		return this.month;
	}

	public final int getDay() {
		return this.day;
	}

	public final int getType() {
		return this.type;
	}

	public final boolean isHoliday() {
		return this.holiday;
	}
}
